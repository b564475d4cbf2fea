/*
 * Fluent builder for a picking session: mode 0 picks images, 1 crops one image and 2 picks videos,
 * with a count limit, crop size and options. start copies the settings into ImageController or
 * VideoController statics, then opens PickerActivity for a result with this object as a
 * serializable extra.
 */
package com.ralnodor.multimediapicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnodor.multimediapicker.PickerActivity;

import java.io.Serializable;

public class PickerConfig implements Serializable {
    /**
     * Request code for startActivityForResult, 129 in decimal.
     */
    public static final int RESULT = 0x81;
    private static final long serialVersionUID = 1L;
    public int mode = ImageController.TAKE;
    //默认为图片选择模式
    int outputX = 300;
    //裁剪保存宽度，默认为300
    int outputY = 300;
    //裁剪保存高度，默认为300
    int maxSize = 1024;
    //最大选择大小，默认1024
    int maxCount = 1;
    //最大选择图片数量，默认为1
    boolean showCameraOption = false;
    //是否显示拍照选项，默认不显示
    boolean showOriginalOption = false;
    //是否显示原图选项，默认不显示

    //图片选择
    public PickerConfig asImagePick() {
        mode = ImageController.TAKE;
        return this;
    }

    //图片裁剪
    public PickerConfig asImageCrop() {
        mode = ImageController.CROP;
        return this;
    }

    //视频选择
    public PickerConfig asVideoPick() {
        mode = 2;
        return this;
    }

    //视频选择
    public PickerConfig asVideoPick(int maxSize) {
        mode = 2;
        this.maxSize = maxSize;
        return this;
    }

    public PickerConfig withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerConfig showCameraOption() {
        showCameraOption = true;
        return this;
    }

    public PickerConfig showOriginalOption() {
        showOriginalOption = true;
        return this;
    }

    public PickerConfig withCropOutputSize(int x, int y) {
        outputX = x;
        outputY = y;
        return this;
    }

    public PickerConfig start(Context context) {
        // Modes 0 and 1 go to ImageController; 2 or any larger value goes to VideoController.
        if (mode < 2) {
            ImageController.initController(this);
        } else {
            VideoController.initController(this);
        }
        // The context must be an Activity because of the casts below.
        Intent it = new Intent(context, PickerActivity.class);
        it.putExtra("Config", this);
        ((Activity) context).startActivityForResult(it, RESULT);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        return this;
    }

    //重置选择
    public static void reset() {
        // A fresh config carries every default, so both controllers get their initial limits back
        // before their selections are cleared.
        PickerConfig config = new PickerConfig();
        ImageController.initController(config);
        VideoController.initController(config);
        ImageController.reset();
        VideoController.reset();
    }
}
