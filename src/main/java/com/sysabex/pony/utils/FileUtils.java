/*
 * Measures directory sizes, formats byte counts for display and names the temporary head-image
 * file.
 */
package com.sysabex.pony.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    private static final String HEAD_IMAGE_FILE_NAME = "temp_head_image.jpg";

    /**
     * 目录（含子目录）中所有文件的总字节数；null 或不存在为0
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursion adds up the files in every nested directory, and a directory itself
                // adds nothing to the total.
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 字节数转为 B/K/M/G 文字，如 1.50M
     */
    public static String formatFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each unit is 1024 times the one before. Values under 1024 print as whole bytes, such as
        // 1023B, while 1536 gives "1.50K".
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            return df.format((double) fileSize / 1048576) + "M";
        }
        return df.format((double) fileSize / 1073741824) + "G";
    }

    /**
     * 拍照头像的临时文件
     */
    public static File getDefaultFile() {
        // Every call names the same fixed file at the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), HEAD_IMAGE_FILE_NAME);
    }
}
