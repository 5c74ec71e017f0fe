/*
 * Turns a byte count into a short size string, dividing by 1024 until the value drops below one of
 * the next unit up.
 */
package com.beldedex.ottt.simple.util;

public class FileUtil {
    public static String formatFileSize(long size) {
        String result;

        // Zero and negative sizes both return "0K".
        if (size > 0) {
            double kiloByte = size / (double) 1024;
            // A size of 1 to 1023 gives a kiloByte below 1, so it prints as raw bytes: 500 gives
            // "500Byte".
            if (kiloByte < 1 && kiloByte > 0) {
                result = size + "Byte";
            } else {
                double megaByte = kiloByte / (double) 1024;
                if (megaByte < 1) {
                    // String.format follows the default locale, so the decimal separator can vary.
                    // For example, 2048 gives "2.00K".
                    result = String.format("%.2f", kiloByte) + "K";
                } else {
                    double gigaByte = megaByte / (double) 1024;
                    if (gigaByte < 1) {
                        result = String.format("%.2f", megaByte) + "M";
                    } else {
                        double teraByte = gigaByte / (double) 1024;
                        if (teraByte < 1) {
                            result = String.format("%.2f", gigaByte) + "G";
                        } else {
                            // Sizes of 1024 G or more stay in T and are never scaled further.
                            result = String.format("%.2f", teraByte) + "T";
                        }
                    }
                }
            }
        } else {
            result = "0K";
        }

        return result;
    }
}
