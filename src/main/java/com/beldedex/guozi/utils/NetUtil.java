/*
 * Reports the device's connectivity and formats byte counts. currentNetwork maps the Wi-Fi and
 * mobile states from ConnectivityManager to 0 (Wi-Fi), 1 (mobile) or 2 (none). CheckNetworkState
 * turns that code into a yes/no answer.
 */
package com.beldedex.guozi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class NetUtil {
    /**
     * 检查当前网络状态
     * @param mContext
     * @return
     */
    public static boolean CheckNetworkState(Context mContext) {
        int currentNet = currentNetwork(mContext);
        // True for codes 0 and 1, so any Wi-Fi or mobile link that is connected or connecting
        // counts as online.
        return currentNet < 2;
    }

    /**
     * 格式化文件大小的函数
     * @param fileS
     * @return fileSizeString
     *
     */
    public static String FormetFileSize(long fileS) {// 将一个long型的文件大小单位为byte转化成带单位的String类型。
        // "#.00" keeps two decimals but drops a leading zero. Examples: 1536 gives "1.50K", 512
        // gives "512.00B" and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");// 只保留两位小数点
        String fileSizeString = "";
        if (fileS < 1024) // byte 单位
            fileSizeString = df.format((double) fileS) + "B";
        else if (fileS < 1048576) // K 单位
            fileSizeString = df.format((double) fileS / 1024) + "K";
        else if (fileS < 1073741824)// M 单位
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        else
            // G 单位
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        return fileSizeString;
    }

    /**
     * 当前网络类型
     * @param mContext
     * @return 0:wifi 1:移动网络 2:无网络
     */
    public static int currentNetwork(Context mContext) {
        int type = 1;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;
        // getNetworkInfo returns null when the device lacks that network type. getState then
        // throws, the exception is swallowed, and the state stays null, which counts as not
        // connected below.
        try {
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
        }
        try {
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {
        }
        // Wi-Fi takes priority: if it is connected or connecting, the result is 0 whatever mobile
        // reports. Otherwise type stays 1 unless mobile is also down.
        if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
            if (mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING) {
                type = 2;
            }
        } else {
            type = 0;
        }
        return type;
    }
}
