/*
 * Empties the app's internal cache, internal files and external cache directories by deleting
 * their contents recursively.
 */
package com.sysabex.pony.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存与文件
 */
public class DataCleanManager {

    /**
     * 清除 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除 /data/data/包名/files
     */
    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清除外部存储上的缓存目录
     */
    public static void cleanExternalCache(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, and the helper
        // then does nothing.
        deleteFilesByDirectory(context.getExternalCacheDir());
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself; null does nothing.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, which is treated as nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are deleted first because File.delete cannot remove a directory that
                // still has entries.
                deleteFilesByDirectory(file);
            }
            file.delete();
        }
    }
}
