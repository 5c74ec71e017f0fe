/*
 * Converts a byte count into a short size string with two decimals and a unit from K up to T.
 */
package com.beldedex.douyou.simple.util;

public class FileUtil {
    /**
     * 文件大小单位换算。
     *
     * @return 返回 xxxG xxxM xxxK
     */
    public static String formatFileSize(long totalBytes) {
        String sFileSize;
        // Zero and negative counts both return "0K".
        if (totalBytes > 0) {
            double fDoubLength = 0;
            double fKB = (double) totalBytes / 1024;
            // Under 1024 bytes the raw count is returned without decimals, e.g. 500 gives
            // "500Byte".
            if (fKB < 1) {
                sFileSize = totalBytes + "Byte";
            } else {
                double fMB = fKB / 1024;
                if (fMB < 1) {
                    fDoubLength = fKB;
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma; 1536 bytes gives fKB 1.5 and "1.50K".
                    String fFormat = String.format("%.2f", fDoubLength);
                    sFileSize = fFormat + "K";
                } else {
                    double fGB = fMB / 1024;
                    if (fGB < 1) {
                        fDoubLength = fMB;
                        String fFormat = String.format("%.2f", fDoubLength);
                        sFileSize = fFormat + "M";
                    } else {

                        double fTerra = fGB / 1024;
                        if (fTerra < 1) {
                            fDoubLength = fGB;
                            String fFormat = String.format("%.2f", fDoubLength);
                            sFileSize = fFormat + "G";
                        } else {
                            // T is the largest unit, so larger counts just show bigger numbers,
                            // e.g. 2048T.
                            fDoubLength = fTerra;
                            String fFormat = String.format("%.2f", fDoubLength);
                            sFileSize = fFormat + "T";
                        }
                    }
                }
            }
        } else {
            sFileSize = "0K";
        }
        return sFileSize;
    }

}
