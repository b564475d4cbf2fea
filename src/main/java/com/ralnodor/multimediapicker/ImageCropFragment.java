/*
 * Crop screen of the picker. It takes the selected ImageItem from ImageController.imageItemMap,
 * sizes the crop frame from ImageController, and gives a downsampled bitmap to the CropImageView.
 * The back area pops this fragment off PickerActivity's stack. OK runs finishActivity, which saves
 * the crop through ImageCacheUtils, puts only its path in ImageController.zoomPathList and closes
 * the activity.
 */
package com.ralnodor.multimediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralnodor.multimediapicker.crop.CropImageView;
import com.ralnodor.multimediapicker.utils.ImageCacheUtils;
import com.ralnodor.multimediapicker.utils.ImageController;
import com.ralnodor.multimediapicker.utils.ImageItem;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the one picked image (Mode 1): drag and pinch it under the frame, OK writes the framed
 * part at ImageController.outputX x outputY and returns that file under "ImageList".
 */
public class ImageCropFragment extends Fragment {
    // Longest side of the picture loaded for cropping.
    private static final int MAX_SIDE = 2048;

    /**
     * Set in onAttach to the host activity; the back handler casts it to PickerActivity.
     */
    private Context context;
    /**
     * Read once in onCreateView; finishActivity builds the cache key from its path.
     */
    private ImageItem imageItem;

    private RelativeLayout rl_left;
    private Button btn_sure;
    private CropImageView cropImageView;

    public ImageCropFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_crop, container, false);
        rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        btn_sure = (Button) view.findViewById(R.id.btn_sure);
        cropImageView = (CropImageView) view.findViewById(R.id.crop_view);

        // Crop mode allows one image, so the selection holds exactly the image to crop.
        imageItem = ImageController.imageItemMap.values().iterator().next();
        cropImageView.setCropSize(ImageController.outputX, ImageController.outputY);
        // A failed decode passes null, and then the view draws nothing and getCroppedBitmap
        // returns null, so OK does nothing.
        cropImageView.setImageBitmap(decodeBitmap(imageItem.imagePath));

        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PickerActivity) context).fragmentTabAdapter.removeFragment();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        return view;
    }

    /**
     * Decodes in two passes: bounds first, then pixels at a power-of-two sample size. Example: for
     * 5000 x 3000, 5000/2 = 2500 is still over 2048 but 5000/4 = 1250 is not, so inSampleSize is 4
     * and the result is about 1250 x 750.
     */
    private Bitmap decodeBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = new BufferedInputStream(new FileInputStream(path));
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the cropped picture into the picker's image folder and returns it, as Mode 0 returns
     * its pick: RESULT_OK with the path in "ImageList".
     */
    public void finishActivity() {
        Bitmap bitmap = cropImageView.getCroppedBitmap();
        // Nothing is saved while no picture is loaded or the view has no frame yet, and the screen
        // stays open.
        if (bitmap == null) {
            return;
        }
        ImageCacheUtils imageCacheUtils = new ImageCacheUtils(context);
        // The timestamp suffix makes the key differ from one crop of the same image to the next.
        String key = imageItem.imagePath + "#crop" + System.currentTimeMillis();
        // The saved file's path is later looked up with the same key through getCachePath.
        imageCacheUtils.addBitmapToFile(key, 100, bitmap);
        ImageController.takeRealPathList();
        // Cleared first so the returned list holds just the cropped file.
        ImageController.zoomPathList.clear();
        ImageController.zoomPathList.add(imageCacheUtils.getCachePath(key));
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ImageList", ImageController.zoomPathList);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
