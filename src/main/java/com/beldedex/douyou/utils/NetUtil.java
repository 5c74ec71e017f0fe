/*
 * Reports the device's connection type and formats byte counts. currentNetwork ranks Wi-Fi over
 * mobile, and CheckNetworkState turns that rank into a connected flag.
 */
package com.beldedex.douyou.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.text.DecimalFormat;

public class NetUtil {
    public static boolean CheckNetworkState(Context mContext) {
        boolean flag = false;
        int n = currentNetwork(mContext);
        // Codes 0 (Wi-Fi) and 1 (mobile) count as connected; 2 does not.
        if (n < 2) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public static String FormetFileSize(long fileS) {
        // The "#.00" pattern keeps two decimals but no leading zero, so 0 gives ".00B" and 1536
        // gives "1.50K".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1024 * 1024) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) fileS / (1024 * 1024)) + "M";
        } else {
            fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)) + "G";
        }
        return fileSizeString;
    }


    public static int currentNetwork(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        State mobile = null;
        try {
            // Index 0 is ConnectivityManager.TYPE_MOBILE and 1 is TYPE_WIFI; any exception, such
            // as a missing network of that type, leaves the state null, which counts as not
            // connected.
            mobile = manager.getNetworkInfo(0).getState();
        } catch (Exception e) {

        }
        State wifi = null;
        try {
            wifi = manager.getNetworkInfo(1).getState();
        } catch (Exception e) {

        }
        // Wi-Fi is checked first, so with both up the result is 0.
        if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            return 0;
        } else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
            return 1;
        } else {
            return 2;
        }
    }


}
