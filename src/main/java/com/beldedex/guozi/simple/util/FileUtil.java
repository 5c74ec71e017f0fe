/*
 * Turns a byte count into a short size string, using 1024 steps and two decimals.
 */
package com.beldedex.guozi.simple.util;

public class FileUtil {

    public static String formatFileSize(long fileSize) {
        String fileSizeStr;
        // Zero and negative sizes skip all scaling and return "0K".
        if (fileSize > 0) {
            double kiloByte = fileSize / 1024.00;
            double megaByte = kiloByte / 1024.00;
            double gigaByte = megaByte / 1024.00;
            double teraByte = gigaByte / 1024.00;
            // Byte
            if (kiloByte < 1 && kiloByte > 0) {
                fileSizeStr = fileSize + "Byte";
                // KB
            } else if (megaByte < 1) {
                // Example: 1536 bytes gives kiloByte 1.5, printed as "1.50K". String.format uses
                // the default locale, so the decimal separator may be a comma.
                fileSizeStr = String.format("%.2f", kiloByte);
                fileSizeStr = fileSizeStr + "K";
                // MB
            } else if (gigaByte < 1) {
                fileSizeStr = String.format("%.2f", megaByte);
                fileSizeStr = fileSizeStr + "M";
                // GB
            } else if (teraByte < 1) {
                fileSizeStr = String.format("%.2f", gigaByte);
                fileSizeStr = fileSizeStr + "G";
                // TB
            } else {
                fileSizeStr = String.format("%.2f", teraByte);
                fileSizeStr = fileSizeStr + "T";
            }
            return fileSizeStr;
        } else {
            return "0K";
        }

    }
}
