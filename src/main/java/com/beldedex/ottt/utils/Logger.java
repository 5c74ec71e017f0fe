package com.beldedex.ottt.utils;

import android.util.Log;

/**
 * Logs under the simple name of the caller's class; the caller passes itself or its class.
 */
public class Logger {

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable tr) {
        Log.e(tag(tag), String.valueOf(msg), tr);
    }

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : tag.getClass().getSimpleName();
    }
}
