/*
 * Classifies connectivity as Wi-Fi, mobile or none through ConnectivityManager, and formats byte
 * counts; CheckNetworkState builds on currentNetwork.
 */
package com.beldedex.kuxiong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.text.DecimalFormat;

public class NetUtil {
    public static boolean CheckNetworkState(Context mContext) {
        boolean flag = false;
        // Codes 0 (Wi-Fi) and 1 (mobile) count as online; 2 means no connection.
        if (currentNetwork(mContext) < 2) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }


    public static String  FormetFileSize(long fileS) {
        String fileSizeString = "";
        // The #.00 pattern drops a zero integer part and always keeps two decimals: 500 gives
        // 500.00B, and 1500 gives 1.46K.
        java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");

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
    public static int currentNetwork(Context mContext) {
        // Returns 0 for Wi-Fi, 1 for mobile and 2 for neither. A connecting network counts as
        // connected, and Wi-Fi wins when both are up.
        int flag = 1;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        State mobile = null;
        try {
            // Any exception, such as getNetworkInfo giving null for an absent radio type, is
            // swallowed and leaves the state null, which reads as not connected.
            mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) { }

        State wifi = null;
        try {
            wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) { }

        if(wifi == State.CONNECTED || wifi == State.CONNECTING) {
            flag = 0;
        }else if(mobile == State.CONNECTED || mobile == State.CONNECTING) {
            flag = 1;
        } else {
            flag = 2;
        }
        return flag;
    }
}
