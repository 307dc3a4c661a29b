/*
 * Measures and deletes files or directory trees. getSize recurses through directories and sums the
 * file lengths, and formatFileSize turns that byte count into a unit string. deleteFile removes
 * all children before the directory itself.
 */
package com.app.hpyx.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存文件工具类
 */
public class FileUtil {

    /**
     * Size of a file or of a directory tree, e.g. "0B", "12.3KB", "4.56MB". A missing path is "0B".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(getSize(new File(filePath)));
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // This runs after the children are gone, because a directory that still has entries cannot
        // be removed. The boolean result is ignored.
        file.delete();
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a directory it cannot read, and such a directory counts as 0
        // bytes.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long fileS) {
        // Shows up to two decimals with trailing zeros dropped. For example, 1536 bytes gives
        // 1.5KB and 5000000 bytes gives 4.77MB.
        DecimalFormat df = new DecimalFormat("0.##");
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
