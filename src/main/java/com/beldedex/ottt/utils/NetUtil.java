/*
 * Reports connectivity through ConnectivityManager and formats byte counts. currentNetwork returns
 * 0 for wifi, 1 for mobile and 2 for neither. CheckNetworkState turns that code into a boolean.
 */
package com.beldedex.ottt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class NetUtil {
    public static boolean CheckNetworkState(Context mContext) {
        boolean flag = false;
        // Codes 0 (wifi) and 1 (mobile) both count as online; only 2 is offline.
        if (currentNetwork(mContext) < 2) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public static String FormetFileSize(long fileS) {
        // The pattern "#.00" always keeps two decimals but drops a leading zero. 1536 gives
        // "1.50K", and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024L) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576L) {
            fileSizeString = df.format((double) fileS / 1024.0) + "K";
        } else if (fileS < 1073741824L) {
            fileSizeString = df.format((double) fileS / 1048576.0) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1.073741824E9) + "G";
        }
        return fileSizeString;
    }

    public static int currentNetwork(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 移动网络
        android.net.NetworkInfo.State mobile = null;
        // getNetworkInfo can return null when a network type is unsupported. The resulting
        // exception is swallowed and the state stays null, which matches no state checked below.
        try {
            mobile = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
        }

        NetworkInfo.State wifi = null;
        try {
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
        }

        // Wifi is checked first, so it wins when both are up. A CONNECTING state also counts as
        // connected.
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            return 0;
        }

        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            return 1;
        }

        return 2;
    }
}
