/*
 * Formats a byte count as text with a unit, dividing by 1024 at each step.
 */
package com.beldedex.kuxiong.simple.util;

public class FileUtil {

    /**
     * 单位换算
     *
     * @param size 大小(单位B)
     * @return 转换单位后的 文件大小
     */
    public static String formatFileSize(long size) {
        // Zero or negative sizes give 0K. For example, 1536 gives kByte 1.5 and mByte below 1, so
        // 1.50K, while 500 gives 500Byte.
        if (size > 0) {
            double kByte = size / 1024d;
            if (kByte < 1 && kByte > 0)
                return size + "Byte";

            double mByte = kByte / 1024;
            if (mByte < 1)
                return String.format("%.2f", kByte) + "K";

            double gByte = mByte / 1024;
            if (gByte < 1)
                return String.format("%.2f", mByte) + "M";

            double tByte = gByte / 1024;
            if (tByte < 1)
                return String.format("%.2f", gByte) + "G";

            return String.format("%.2f", tByte) + "T";
        }
        return "0K";
    }
}
