/*
 * Keeps a folder of JPEG thumbnails under the app's external Pictures directory, each named by the
 * hash code of a source path or URL. addBitmapToFile writes a bitmap there, getBitmapFromFileByKey
 * and getBitmapFromFileByFullPath read it back and touch its modification time, and getCachePath
 * returns the stored file's path when it exists. Each construction creates the folder if needed
 * and then trims it: once the files total more than 30 MB, the 40 percent with the oldest
 * modification times are deleted, so recently read files survive longest.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCacheUtils {

    private static final int CACHE_SIZE = 30; // 30M

    private static final String CACHE_TAIL = ".jpg";

    /**
     * Static, so the first context's package name fixes the folder for all later instances.
     */
    private static String DATA_PICTURES_PATH;

    public ImageCacheUtils(Context context) {

        if (DATA_PICTURES_PATH == null) {
            DATA_PICTURES_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/Pictures";
        }

        File file = new File(DATA_PICTURES_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        removeCache();
    }

    public void addBitmapToFile(String imageUrl, int rate, Bitmap bitmap) {
        if (bitmap == null || imageUrl == null) {
            return;
        }
        // The same key always yields the same file name, so a new write overwrites the earlier
        // entry.
        String key = convertKeyToFilename(imageUrl);
        File file = new File(DATA_PICTURES_PATH, key);
        try (OutputStream outStream = new FileOutputStream(file)) {
            String postfix = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);

            // JPEG has no alpha, so a PNG is copied to RGB_565, filled white and the original
            // drawn over it, which turns transparent areas white.
            if (postfix.equalsIgnoreCase("png")) {
                Bitmap newBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);

                // rate is the JPEG quality passed to compress, from 0 to 100.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, rate, outStream);

            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, rate, outStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // try-with-resources has already closed the stream when this runs, so the partly
            // written file can be removed.
            file.delete();
        }
    }

    public Bitmap getBitmapFromFileByKey(String key) {
        if (key == null) {
            return null;
        }
        key = DATA_PICTURES_PATH + File.separator + convertKeyToFilename(key);
        return getBitmapFromFileByFullPath(key);
    }

    public Bitmap getBitmapFromFileByFullPath(String fullPath) {

        if (fullPath == null) {
            return null;
        }

        File file = new File(fullPath);
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel, half of ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                bitmap = BitmapFactory.decodeFile(fullPath, opts);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A file that cannot be decoded is deleted so it is not tried again; a successful read
            // bumps its modification time, which protects it from the next trim.
            if (bitmap == null) {
                file.delete();
            } else {
                updateFileModifiedTime(fullPath);
                return bitmap;
            }

        }
        return null;
    }

    // 当存储Image的目录的空间大于30M时，移除最少使用的一些图片
    private void removeCache() {
        File[] files = new File(DATA_PICTURES_PATH).listFiles();
        if (files == null) {
            return;
        }
        double cacheSize = 0;
        for (File f : files) {
            cacheSize += f.length();
        }

        // For example, 50 files totalling 35 MB exceed the 30 MB limit, so (int)(0.4 * 50) = 20
        // files are deleted.
        if (cacheSize / 1024 / 1024 > CACHE_SIZE) {
            int removeCount = (int) (0.4 * files.length);

            // Sorted ascending by last-modified time, so the first entries are the least recently
            // written or read.
            Arrays.sort(files, new FileLastModifiedComparator());

            for (int i = 0; i < removeCount; i++) {
                files[i].delete();
            }
        }

    }

    public double getFileCacheSize() {

        File[] files = new File(DATA_PICTURES_PATH).listFiles();
        if (files == null) {
            return 0;
        }
        double cacheSize = 0;
        for (File f : files) {
            cacheSize += f.length();
        }
        // Total bytes converted to megabytes.
        return cacheSize / 1024 / 1024;
    }

    public void deleteDir() {
        deleteDir(new File(DATA_PICTURES_PATH));
    }

    // 递归删除目录及其中的文件
    private void deleteDir(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteDir(f);
                }
            }
            dir.delete();
        }
    }

    public void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    private String convertKeyToFilename(String key) {
        if (key == null) {
            return "";
        }
        // The name is the String hash code plus .jpg; a key whose hashCode is -12345 becomes
        // -12345.jpg.
        return key.hashCode() + CACHE_TAIL;
    }

    private void updateFileModifiedTime(String path) {
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    private class FileLastModifiedComparator implements Comparator<File> {

        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    public String getCachePath(String path) {
        // Returns null when no cached file exists for this path.
        String cachePath = DATA_PICTURES_PATH + File.separator + convertKeyToFilename(path);
        if (fileIsExists(cachePath)) {
            return cachePath;
        } else {
            return null;
        }

    }

    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Size in bytes as a float; 0 when the file is missing or File access throws.
     */
    static float getFileSize(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.length();
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
