package com.edu.base.base.utils;

import android.content.Context;

import com.edu.base.base.utils.log.BaseLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IoUtils {
    private static final String TAG = "TIO:IoUtils";
    private static final int BUFFER_SIZE = 8192;

    /**
     * The text after the last dot of the last path segment, without the dot and without any
     * "?query"; "" when there is none. "a/b.jpg?x=1" gives "jpg".
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        String name = query < 0 ? path : path.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * True when the file is gone afterwards: also for null and for a file that never existed.
     */
    public static boolean delete(File file) {
        return file == null || !file.exists() || file.delete();
    }

    public static boolean rename(File from, File to) {
        return from.renameTo(to);
    }

    /**
     * Creates the folders that the file will live in.
     */
    public static boolean mkdirs(File file) {
        File parent = file.getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean removeFile(String path) {
        return delete(new File(path));
    }

    /**
     * Lowercase hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String md5File(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            BaseLog.w(TAG, "md5File failed: " + path, e);
            return null;
        }
    }

    /**
     * A new, unique path with the given extension in the app's cache folder; null when there is
     * no cache folder.
     */
    public static String createCacheFilePath(Context context, String ext) {
        File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, UUID.randomUUID().toString() + "." + ext).getAbsolutePath();
    }

    /**
     * Zips the files that exist (each under its own name) into zipPath. Returns the number of files
     * written; 0 means nothing was zipped or the zip failed.
     */
    public static int zipFiles(List<String> files, String zipPath) {
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (String path : files) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
                count++;
            }
        } catch (IOException e) {
            BaseLog.e(TAG, "zipFiles failed: " + zipPath, e);
            return 0;
        }
        return count;
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
