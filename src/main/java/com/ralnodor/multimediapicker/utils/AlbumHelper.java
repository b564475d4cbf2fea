/*
 * Reads image rows from the MediaStore external images table, newest modification first, and turns
 * them into ImageItem records grouped into ImageBucket folders. A single shared instance holds the
 * content resolver inherited from Helper and caches the bucket list between calls.
 * getImagesBucketList runs the grouping on a new thread, and the synchronized worker first checks,
 * via getLatelyImage(1), whether the newest image changed; it rebuilds only then or when nothing
 * is cached. Rows whose size is null or at most 1024 bytes, or whose file is missing on disk, are
 * skipped in both queries.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/* 获取照片帮助类 //Single case */ 
public class AlbumHelper extends Helper {
    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static AlbumHelper instance;
    /**
     * Cached result handed to listeners; the same list object is cleared and refilled on each
     * rebuild, so a listener holding it sees later changes.
     */
    private List<ImageBucket> imageBucketList = new ArrayList<>();
    /**
     * Path of the newest qualifying image seen at the last refresh check.
     */
    private String lastImgPath = "";

    private AlbumHelper(Context context) {
        init(context);
    }

    public static AlbumHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumHelper(context);
        }
        return instance;
    }

    /**
     * The resolver is set once, from the first context, and is used by both queries below.
     */
    private void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * 获得最近图片列表
     *
     * @param maxCount 获取最大数目
     */
    public List<ImageItem> getLatelyImage(int maxCount) {
        List<ImageItem> imageList = new ArrayList<>();
        // 拿到所有的图片
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media
                .DATE_MODIFIED};
        // Rows come newest-modified first, so stopping after maxCount keeps the most recent ones.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int timeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int count = 0;
            do {
                String _id = cursor.getString(idIndex);
                String path = cursor.getString(dataIndex);
                long time = cursor.getLong(timeIndex);
                String imageSize = cursor.getString(sizeIndex);
                // Null sizes and files of 1024 bytes or less are dropped and do not count toward
                // maxCount.
                if (imageSize == null || Integer.parseInt(imageSize) <= 1024) {
                    continue;
                }
                if (!fileIsExists(path)) {
                    continue;
                }
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = _id;
                imageItem.imagePath = path;
                imageItem.imageAddTime = time;
                imageItem.imageSize = Float.valueOf(imageSize);
                // Text after the last dot; with no dot, lastIndexOf gives -1 and the whole path is
                // kept.
                imageItem.imageSuffix = path.substring(path.lastIndexOf(".") + 1);
                imageList.add(imageItem);
                count++;
                // Only kept rows are counted; a maxCount of 0 or less never matches, so every
                // qualifying row is returned.
                if (count == maxCount) {
                    cursor.close();
                    return imageList;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imageList;
    }

    /**
     * 得到图片集
     *
     */
    public void getImagesBucketList(final onImagesBucketListGetListener listener) {
        // The listener is called on this new thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getImagesBucketListSync(listener);
            }
        }).start();
    }

    /**
     * 判断图片是否需要更新即刷新
     */
    private boolean isShouldRefresh() {
        // Fetches only the newest qualifying image and records its path, so each call updates
        // lastImgPath; returns true when that path differs from the one recorded last time, and
        // false when it is unchanged or no image qualifies.
        List<ImageItem> imageList = getLatelyImage(1);
        if (imageList.size() != 0) {
            if (imageList.get(0).imagePath.equals(lastImgPath)) {
                lastImgPath = imageList.get(0).imagePath;
                return false;
            } else {
                lastImgPath = imageList.get(0).imagePath;
                return true;
            }
        }
        return false;
    }

    private void getImagesBucketListSync(onImagesBucketListGetListener listener) {
        // Serialises concurrent background requests so that one rebuild of the shared list
        // finishes before the next check starts.
        synchronized (this) {
            // isShouldRefresh is evaluated first in every call, so lastImgPath stays current even
            // when the empty-list test alone would force a rebuild.
            if (isShouldRefresh() || imageBucketList.size() == 0) {
                imageBucketList.clear();
                // LinkedHashMap keeps insertion order: the recent bucket under key "1" comes
                // first, then each folder in the order of its newest qualifying image.
                HashMap<String, ImageBucket> bucketMap = new LinkedHashMap<>();
                // Up to 100 of the newest images form a bucket of their own; the same images also
                // appear in their folder buckets below.
                List<ImageItem> photo = getLatelyImage(100);
                ImageBucket photoBucket = new ImageBucket();
                photoBucket.bucketName = "最近图片";
                photoBucket.count = photo.size();
                photoBucket.imageList = photo;
                bucketMap.put("1", photoBucket);
                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
                // 得到一个游标
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor.moveToFirst()) { // 对cursor进行遍历
                    int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int bucketDisplayNameIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                    int timeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                    int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    do {
                        String _id = cursor.getString(idIndex);
                        String path = cursor.getString(dataIndex);
                        String bucketName = cursor.getString(bucketDisplayNameIndex);
                        String bucketId = cursor.getString(bucketIdIndex);
                        long time = cursor.getLong(timeIndex);
                        String imageSize = cursor.getString(sizeIndex);
                        if (imageSize == null || Integer.parseInt(imageSize) <= 1024) {
                            continue;
                        }
                        if (!fileIsExists(path)) {
                            continue;
                        }
                        // Buckets are keyed by BUCKET_ID; the display name is overwritten by each
                        // row, so the last row read sets it.
                        ImageBucket bucket = bucketMap.get(bucketId);
                        if (bucket == null) {
                            bucket = new ImageBucket();
                            bucket.bucketName = bucketName;
                            bucketMap.put(bucketId, bucket);
                        } else {
                            bucket.bucketName = bucketName;
                        }
                        // Kept equal to the number of images added to this bucket.
                        bucket.count++;
                        ImageItem imageItem = new ImageItem();
                        imageItem.imageId = _id;
                        imageItem.imagePath = path;
                        imageItem.imageAddTime = time;
                        imageItem.imageSize = Float.valueOf(imageSize);
                        imageItem.imageSuffix = path.substring(path.lastIndexOf(".") + 1);
                        bucket.imageList.add(imageItem);

                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Copies the buckets into the cached list in map order before it is handed out.
                Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Entry<String, ImageBucket> entry = itr.next();
                    ImageBucket value = entry.getValue();
                    Collections.addAll(imageBucketList, value);
                }
                if (listener != null) {
                    listener.onFinish(imageBucketList);
                }

            } else {
                // Nothing changed, so the previously built list is returned as is.
                if (listener != null) {
                    listener.onFinish(imageBucketList);
                }
            }
        }

    }

    public interface onImagesBucketListGetListener {
        void onFinish(List<ImageBucket> imagesBucketList);
    }

}
