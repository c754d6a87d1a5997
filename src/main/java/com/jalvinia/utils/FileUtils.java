/*
 * Static file helpers: recursive size and delete walks over java.io.File, a byte-count formatter,
 * and a free-space query through StatFs.
 */
package com.jalvinia.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件夹大小、格式化、删除、剩余空间
 */
public class FileUtils {

    /** 文件夹（或文件）总大小，字节；不存在为 0 */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read; such folders add nothing to the
        // total.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 字节数格式化为 B/KB/MB/GB/TB，保留两位小数 */
    public static String getFormatSize(long size) {
        double kb = size / 1024d;
        if (kb < 1) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kb;
        int i = 0;
        // Divides by 1024 until the value drops below 1024 or reaches TB. For example, 5,242,880
        // bytes gives kb 5120, then 5 with unit MB, printed as "5.00MB"; anything under 1024 bytes
        // prints as whole bytes, such as "512B".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /** 删除 path 下的文件；deleteThisPath 为 true 时连同该目录一起删除 */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (StringUtil.isNull(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // Children are always removed because the recursive call passes true. With deleteThisPath
        // false, a directory survives but is emptied, while a plain file path is deleted either
        // way.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /** 外部存储（没有时为内部存储）的剩余空间，字节 */
    public static long getDataTotalSize(Context context) {
        // Returns the available byte count of external storage, falling back to the app's files
        // folder when that directory is missing.
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = context.getFilesDir();
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }
}
