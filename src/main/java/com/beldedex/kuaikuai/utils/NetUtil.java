/*
 * Network helpers: currentNetwork reads the Wi-Fi and mobile states and ranks them,
 * CheckNetworkState turns that rank into a connected flag, and FormetFileSize formats byte counts
 * on its own.
 */
package com.beldedex.kuaikuai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class NetUtil {

    /**
     * 检查网络状态
     */
    public static boolean CheckNetworkState(Context mContext) {
        // Codes 0 (Wi-Fi) and 1 (mobile) count as connected; 2 means neither.
        return currentNetwork(mContext) < 2;
    }

    // 格式化文件大小
    public static String FormetFileSize(long fileS) {

        String fileSizeString = "";

        // The #.00 pattern drops a leading zero, so 512 gives 512.00B and 0 gives .00B.
        DecimalFormat df = new DecimalFormat("#.00");

        if (fileS < 1024) {

            fileSizeString = df.format((double) fileS) + "B";

        } else if (fileS < 1048576) {

            fileSizeString = df.format((double) fileS / 1024) + "K";

        } else if (fileS < 1073741824) {

            fileSizeString = df.format((double) fileS / 1048576) + "M";

        } else {

            fileSizeString = df.format((double) fileS / 1073741824) + "G";

        }

        return fileSizeString;
    }

    /**
     * 返回当前网络是啥类型：0 --> WIFI,1 --> 手机网络,2 --> 无网络
     */
    public static int currentNetwork(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        /**
         * 判断当前网络状态是否为连接状态
         */
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;
        // Each lookup is guarded separately; if it throws, for example because the device has no
        // such network type, that state stays null and matches no branch below.
        try {
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {

        }
        try {
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {

        }

        // Wi-Fi is checked first, so a device with both connected reports 0; CONNECTING counts the
        // same as CONNECTED.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return 0;
        } else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            return 1;
        } else {
            return 2;
        }
    }
}
