/*
 * Converts a dp size to whole pixels with the app's screen density.
 */
package com.beldedex.ottt.utils;

import com.beldedex.ottt.MyApp;

public class UiUtils {

    public static int dp2px(int dp) {
        return (int) (dp * MyApp.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
