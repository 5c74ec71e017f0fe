/*
 * Turns a byte count into a short label: it divides by 1024 until the value is below one step,
 * then prints two decimals with K, M, G or T.
 */
package com.beldedex.gm.simple.util;

public class FileUtil {
    public static String formatFileSize(long size) {
        String fileSizeString = "0K";
        // Zero or negative sizes keep the 0K default.
        if (size > 0) {
            double kb = size / 1024.;
            // Under 1024 bytes the raw count is shown, so 500 gives 500Byte, while 1536 gives kb
            // 1.5 and then 1.50K. String.format uses the default locale for the decimal mark.
            if (kb < 1 && kb > 0) {//小于1K且大于0
                fileSizeString = size + "Byte";
            } else {
                double mb = kb / 1024.;
                if (mb < 1) {//小于1M
                    fileSizeString = String.format("%.2f", kb) + "K";
                } else {
                    double gb = mb / 1024.;
                    if (gb < 1) {//小于1G
                        fileSizeString = String.format("%.2f", mb) + "M";
                    } else {
                        double tb = gb / 1024.;
                        if (tb < 1) {//小于1T
                            fileSizeString = String.format("%.2f", gb) + "G";
                        } else {
                            fileSizeString = String.format("%.2f", tb) + "T";
                        }
                    }
                }
            }
        }
        return fileSizeString;
    }
}
