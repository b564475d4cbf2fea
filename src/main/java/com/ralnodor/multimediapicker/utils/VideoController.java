/*
 * Holds the process-wide video selection as static state: a path-keyed map in insertion order, a
 * path list derived from it, and a running count. addOrRemoveVideoItem toggles an item in or out
 * subject to size and count limits, and takeRealPathList rebuilds the list from the map. reset
 * clears all three, and initController copies limits from a config. The grid adapter edits these
 * same fields directly on deletion, so count must keep matching the map size.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnodor.multimediapicker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 *
 * 视屏控制器
 *
 *
 */
public class VideoController {
    /**
     * Insertion order is kept, so takeRealPathList yields paths in the order they were selected.
     */
    public static LinkedHashMap<String, VideoItem> videoItemMap = new LinkedHashMap<>();//最多只有一个VideoItem
    public static ArrayList<String> realPathList = new ArrayList<>();//记录视屏的路径
    public static int count = 0;//当前添加了多少文件

    // =============================================================================================

    /**
     * 初始化控制器方法
     *
     * @param pickerConfig 默认配置
     */
    static void initController(PickerConfig pickerConfig) {
        // Until this runs, maxSize keeps its default of 1024 MB.
        maxSize = pickerConfig.maxSize;
        showCameraOption = pickerConfig.showCameraOption;
    }

    // =============================================================================================

    /**
     * 添加或者移除视频
     *
     * @param context   上下文
     * @param videoItem 视屏
     * @return true:添加视频成功 false:移除视频成功或者不成功（已经达到最大值）
     */
    public static boolean addOrRemoveVideoItem(Context context, VideoItem videoItem) {
        // ---------------------------------------------------------------------
        // 太大的视屏过滤掉
        if (ImageCacheUtils.getFileSize(videoItem.videoPath) / 1024f / 1024f > maxSize) {
            // The byte size is divided twice by 1024 to get MB; e.g. a 2,147,483,648-byte file is
            // 2048 MB and is refused when maxSize is 1024, and this check runs before the
            // toggle-off branch.
            Toast.makeText(context, context.getResources().getString(R.string.picker_select_tips3) + maxSize + "MB", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 如果已经添加过这个视频了就删除
        else if (videoItemMap.get(videoItem.videoPath) != null) {
            // Removal returns false just like a refused add, so the result alone does not tell the
            // two apart.
            videoItemMap.remove(videoItem.videoPath);
            count--;
            return false;
        }

        // 没有达到上限就添加
        else if (count < maxCount) {
            // With maxCount 1, choosing a second, different video is refused with a toast rather
            // than replacing the first.
            videoItemMap.put(videoItem.videoPath, videoItem);
            count++;
        }

        // 反之提示用户
        else {
            Toast.makeText(context, context.getResources().getString(R.string.picker_select_tips1) + maxCount + context.getResources().getString(R.string.picker_select_tips2), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 添加或者移除视频
     *
     * @param context 上下文
     * @param path    路径
     * @return true:添加视频成功 false:移除视频成功或者不成功（已经达到最大值）
     */
    public static boolean addOrRemoveVideoItem(Context context, String path) {
        // Only videoPath is used as the map key; videoSize is filled in but plays no part in the
        // toggle.
        VideoItem videoItem = new VideoItem();
        videoItem.videoPath = path;
        videoItem.videoSize = ImageCacheUtils.getFileSize(path);
        return addOrRemoveVideoItem(context, videoItem);
    }

    // =============================================================================================

    /**
     * 在Activity中调用，用于生成realPathList
     */
    public static void takeRealPathList() {
        // Clearing first keeps repeated calls from duplicating paths.
        realPathList.clear();
        for (VideoItem item : videoItemMap.values()) {
            realPathList.add(item.videoPath);
        }
    }

    // =============================================================================================

    /**
     * 重置所有参数
     */
    static void reset() {
        realPathList.clear();
        videoItemMap.clear();
        count = 0;
    }

    // =============================================================================================

    //-------------常量控制-------------

    public static int maxSize = 1024;//单个文件的最大值，单位 MB
    public static final int maxCount = 1;//文件最大选择数量
    public static boolean showCameraOption;

}
