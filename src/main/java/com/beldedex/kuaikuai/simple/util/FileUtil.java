/*
 * Turns a byte count into a readable size string, dividing by 1024 until the value is under one
 * unit and printing two decimals.
 */
package com.beldedex.kuaikuai.simple.util;

/**
 * 文件工具
 */
public class FileUtil {

    public static String formatFileSize(long size) {
        String sFileSize = null;
        if (size > 0) {
            double size_K = (double) size / 1024;
            if (size_K < 1 && size_K > 0) {
                // Only sizes 1 to 1023 reach here, printed as whole bytes: 512 gives 512Byte,
                // while 1536 falls through to 1.50K.
                return size + "" + "Byte";
            } else {
                double size_M = size_K / 1024;
                if (size_M < 1) {
                    sFileSize = String.format("%.2f", size_K);
                    return sFileSize + "" + "K";
                } else {
                    double size_G = size_M / 1024;
                    if (size_G < 1) {
                        sFileSize = String.format("%.2f", size_M);
                        return sFileSize + "" + "M";
                    } else {
                        double size_T = size_G / 1024;
                        if (size_T < 1) {
                            sFileSize = String.format("%.2f", size_G);
                            return sFileSize + "" + "G";
                        } else {
                            // There is no unit above T, so 2048 T prints as 2048.00T.
                            sFileSize = String.format("%.2f", size_T);
                            return sFileSize + "" + "T";
                        }
                    }
                }
            }
        } else {
            // Zero and negative sizes both return 0K.
            return "0K";
        }
    }
}
