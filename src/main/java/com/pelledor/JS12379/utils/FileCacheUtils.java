/*
 * Saves and reads bitmaps as PNG files named after the MD5 of their URL. getCacheFile picks the
 * folder and name, addBitmapToFile compresses a bitmap into that file, and getCachePath and
 * getBitmapFromFile look the same path up again. A read must use the same external flag as the
 * write, because the two flags can point at different folders.
 */
package com.pelledor.JS12379.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片文件缓存：按 URL 把下载的图片存为 PNG 文件。
 * external false: the app's cache folder; true: the app's external cache folder (the internal one
 * when there is no external storage). The file name is the MD5 of the URL.
 */
public class FileCacheUtils {

    private static final String CACHE_DIR = "image_cache";

    private Context context;

    public FileCacheUtils(Context context) {
        // Keeps the application context when there is one, so an instance does not hold an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 缓存文件路径；未缓存时返回 null。
     */
    public String getCachePath(String url, boolean external) {
        File file = getCacheFile(url, external);
        // A zero-length file, such as one left by an interrupted write, counts as not cached.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public void addBitmapToFile(String url, boolean external, Bitmap bitmap) {
        if (bitmap == null) return;
        File file = getCacheFile(url, external);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so it is not read back later as a cached image.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取缓存图片；未缓存或无法解码时返回 null。
     */
    public Bitmap getBitmapFromFile(String url, boolean external) {
        String path = getCachePath(url, external);
        if (path == null) return null;
        return BitmapFactory.decodeFile(path);
    }

    private File getCacheFile(String url, boolean external) {
        File root = null;
        if (external) {
            root = context.getExternalCacheDir();
        }
        // When external is false, or there is no external cache folder, the internal cache folder
        // is used.
        if (root == null) {
            root = context.getCacheDir();
        }
        // A null URL is hashed as the empty string, so all null URLs share one file.
        return new File(new File(root, CACHE_DIR), md5(url == null ? "" : url) + ".png");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0-255 and padding to two hex digits makes the 16-byte digest always
                // give 32 characters; for example, a byte of -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present; fall back to the hash code.
            return String.valueOf(text.hashCode());
        }
    }
}
