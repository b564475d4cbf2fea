/*
 * Keeps live activities in static lists keyed by an integer group, so every screen of one group
 * can be closed with one call. addActivity creates a group's list on first use, removeActivity
 * drops one instance, and finishAll asks each member that is not already finishing to finish.
 */
package com.pelledor.JS12379.utils;

import android.app.Activity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    public static final int FIRST_GROUP = 0x1;             //第一阶段
    public static final int IMAGEBROWSER_GROUP = 0x2;      //图片浏览
    public static final int LOGIN_GROUP = 0x3;             //登录界面与main界面

    public static SparseArray<List<Activity>> activityMap = new SparseArray<>();

    public static void addActivity(Activity activity, int group) {
        if(activityMap.get(group) == null) {
            activityMap.append(group, new ArrayList<Activity>());
        }
        activityMap.get(group).add(activity);
    }
    public static void removeActivity(Activity activity, int group) {
        if (activityMap.get(group) != null) {
            activityMap.get(group).remove(activity);
        }
    }
    public static void finishAll(int group) {
        if (activityMap.get(group) != null) {
            // The list itself is not emptied here, and entries leave it only through
            // removeActivity.
            for (Activity activity : activityMap.get(group)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
