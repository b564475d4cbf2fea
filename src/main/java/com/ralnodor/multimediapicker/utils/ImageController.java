/*
 * Holds the current image selection as static state shared by every caller: selected items keyed
 * by path in insertion order, a running count and total byte size, and limits copied from a
 * PickerConfig. initController must run before selection so that Mode and maxCount are set;
 * addOrRemoveImageItem then toggles items, and takeRealPathList or takeZoomPathList export the
 * result. takeZoomPathList makes a small thumbnail for each item through Glide, stores it with
 * ImageCacheUtils and fills zoomPathList once every item has reported back. reset clears the
 * selection but not the limits.
 */
package com.ralnodor.multimediapicker.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralnodor.multimediapicker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 图片选择控制类
 */
public class ImageController {
    /**
     * Mode values; PickerConfig uses 2 for video and routes that mode to VideoController instead.
     */
    public final static int TAKE = 0;
    public final static int CROP = 1;
    /**
     * Target length in pixels for the shorter side of a thumbnail.
     */
    private static final int MAXSIZE = 200;

    public static int Mode;

    //图片选择模式，拍照和裁剪，默认为前者
    public static ArrayList<String> zoomPathList = new ArrayList<>();
    //缩略图列表
    public static ArrayList<String> realPathList = new ArrayList<>();
    //原始路径
    public static LinkedHashMap<String, ImageItem> imageItemMap = new LinkedHashMap<>();
    //图片集合

    public static int maxCount = 1;
    //图片最大选择数量，默认为1
    public static int count = 0;
    //当前选择的图片
    public static int outputX = 300;
    //裁剪保存宽度，默认为300
    public static int outputY = 300;
    //裁剪保存高度，默认为300
    public static boolean showCameraOption = false;
    //是否显示拍照选项，默认不显示
    public static boolean showOriginalOption = false;
    //是否显示原图选项，默认不显示
    public static boolean isOriginal = false;
    //是否为原图上传

    private static float imageSize = 0;
    /**
     * Counts decode callbacks received during the current takeZoomPathList run.
     */
    private static int decodedCount = 0;

    //初始化配置
    static void initController(PickerConfig config) {
        Mode = config.mode;
        // Crop mode handles a single image, so the configured count is ignored.
        if (Mode == CROP) {
            maxCount = 1;
        } else {
            maxCount = config.maxCount;
        }
        outputX = config.outputX;
        outputY = config.outputY;
        showCameraOption = config.showCameraOption;
        showOriginalOption = config.showOriginalOption;
    }

    //增加或删除图片
    public static boolean addOrRemoveImageItem(Context context, ImageItem image) {
        // Keyed by imagePath, so selecting the same path again removes it; the return value is
        // true only when the item ends up selected.
        if (imageItemMap.get(image.imagePath) != null) {
            imageItemMap.remove(image.imagePath);
            count--;
            imageSize -= image.imageSize;
            return false;
        } else {
            // When the selection is full nothing changes and a toast shows the limit; with
            // maxCount 3 and count 3 a fourth item is refused.
            if(count< maxCount) {
                imageItemMap.put(image.imagePath, image);
                count++;
                imageSize += image.imageSize;
                return true;
            }else {
                Toast.makeText(context, context.getResources().getString(R.string.picker_select_tips1) + maxCount + context.getResources().getString(R.string.picker_select_tips2), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    //按路径增加或删除图片
    public static boolean addOrRemoveImageItem(Context context, String imagePath) {
        ImageItem image = new ImageItem();
        image.imagePath = imagePath;
        // Size is read from disk, so paths that did not come from the MediaStore still add their
        // real byte count.
        image.imageSize = ImageCacheUtils.getFileSize(imagePath);
        return addOrRemoveImageItem(context, image);
    }

    //获得原图路径列表
    public static void takeRealPathList() {
        realPathList.clear();
        for (ImageItem imageItem : imageItemMap.values()) {
            realPathList.add(imageItem.imagePath);
        }
    }

    //获得缩略图路径列表
    public static void takeZoomPathList(final Context context, final OnAllDecodeListener listener) {
        // Reset before dispatch because each callback compares it with the map size to detect the
        // last item.
        decodedCount = 0;
        takeRealPathList();
        final ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.picker_now_loading_please_wait));
        final ImageCacheUtils imageCacheUtils = new ImageCacheUtils(context);
        // Callbacks may arrive immediately (GIFs, items that already have a thumbnail, read
        // errors) or later from Glide, in any order.
        for (final ImageItem imageItem : imageItemMap.values()) {
            decodeBitmap(context, imageItem, new OnDecodeListener() {
                @Override
                public void onResult(String imagePath, Bitmap bitmap) {
                    if (bitmap != null) {
                        // The item's zoom path then points at the cached file, or is null when
                        // getCachePath finds no file there.
                        imageCacheUtils.addBitmapToFile(imagePath, 100, bitmap);
                        imageItemMap.get(imagePath).imageZoomPath = imageCacheUtils.getCachePath(imagePath);
                    } else {
                        // A skipped or failed decode keeps an existing thumbnail path and
                        // otherwise falls back to the original file.
                        if (imageItemMap.get(imagePath).imageZoomPath.length() == 0) {
                            imageItemMap.get(imagePath).imageZoomPath = imagePath;
                        }
                    }
                    decodedCount++;
                    // Only the last callback builds zoomPathList, in the map's insertion order,
                    // then closes the dialog and notifies the caller.
                    if (decodedCount == imageItemMap.size()) {
                        zoomPathList.clear();
                        for (ImageItem imageItem : imageItemMap.values()) {
                            zoomPathList.add(imageItem.imageZoomPath);
                        }
                        dialog.dismiss();
                        listener.onResult();
                    }
                }
            });
        }
    }

    //解压图片
    private static synchronized void decodeBitmap(Context context, final ImageItem imageItem, final OnDecodeListener listener) {
        // GIFs, and items that already have a thumbnail, skip decoding and report null, as does a
        // file that fails to open or load.
        if (imageItem.imageSuffix.equalsIgnoreCase("gif")) {
            listener.onResult(imageItem.imagePath, null);
        } else if (imageItem.imageZoomPath.length() != 0) {
            listener.onResult(imageItem.imagePath, null);
        } else {
            try {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(imageItem.imagePath)));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the dimensions into opts without allocating
                // pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, opts);
                in.close();
                int height = opts.outHeight;
                int width = opts.outWidth;
                // For example, outWidth 4000 and outHeight 3000 give width 266 and height 200.
                if (height < width) {
                    // The shorter side becomes MAXSIZE and the longer keeps the aspect ratio,
                    // truncated by integer division.
                    width = MAXSIZE * opts.outWidth / opts.outHeight;
                    height = MAXSIZE;
                } else {
                    height = MAXSIZE * opts.outHeight / opts.outWidth;
                    width = MAXSIZE;
                }
                if (context != null) {
                    // Context is cast to Activity; a non-Activity context throws
                    // ClassCastException, handled below, and a finishing Activity gets no
                    // callback.
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    // SimpleTarget asks Glide for a bitmap of the computed size; success and
                    // failure both report through the listener.
                    Glide.with(context).load(imageItem.imagePath).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            listener.onResult(imageItem.imagePath, resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            listener.onResult(imageItem.imagePath, null);
                        }
                    });
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                listener.onResult(imageItem.imagePath, null);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onResult(imageItem.imagePath, null);
            }
        }
    }

    public static String getImageSize() {
        // imageSize is in bytes: below 1000 KB it shows kilobytes, otherwise megabytes, with the
        // default locale's decimal separator; 512000 bytes gives (500.00K), while 2048000 bytes is
        // 2000 KB and gives (1.95M).
        if (imageSize == 0) {
            return "";
        } else if (imageSize / 1024 < 1000) {
            return "(" + String.format(Locale.getDefault(), "%.2f", imageSize / 1024) + "K)";
        } else {
            return "(" + String.format(Locale.getDefault(), "%.2f", imageSize / 1024 / 1024) + "M)";
        }
    }

    //重置
    static void reset() {
        // Mode, maxCount and the other limits are left as they are; PickerConfig.reset reapplies
        // defaults through initController.
        zoomPathList.clear();
        realPathList.clear();
        imageItemMap.clear();
        count = 0;
        imageSize = 0;
        decodedCount = 0;
    }

    private interface OnDecodeListener {
        void onResult(String imagePath, Bitmap bitmap);
    }

    public interface OnAllDecodeListener {
        void onResult();
    }
}
