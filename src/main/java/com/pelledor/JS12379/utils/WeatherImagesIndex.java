/*
 * Maps the weather icon codes "d00" to "d32" to mipmap resource ids through a static table that is
 * filled on the first lookup.
 */
package com.pelledor.JS12379.utils;

import com.pelledor.JS12379.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 气象图标的资源索引
 */

public class WeatherImagesIndex {

    /**
     * Starts empty; init fills it with 33 entries.
     */
    static Map<String, Integer> resIdIndexes = new HashMap<>();

    /**
     * 返回所对应的气象图标资源ID，索引长度不为3时返回0
     */
    public static int getWarningImagesResId(String index){
        // init runs on every call but adds entries only while the map is empty, so the table is
        // built once.
        init();
        // index must be non-null. "d05" returns R.mipmap.d05, "d5" fails the length check, and
        // "d99" is not in the table, so both of those return 0.
        if(index.length()==3){
            Integer resId = resIdIndexes.get(index);
            return resId == null ? 0 : resId;
        }
        return 0;
    }

    private static void init() {
        if (resIdIndexes.size() == 0) {
            resIdIndexes.put("d00", R.mipmap.d00);
            resIdIndexes.put("d01", R.mipmap.d01);
            resIdIndexes.put("d02", R.mipmap.d02);
            resIdIndexes.put("d03", R.mipmap.d03);
            resIdIndexes.put("d04", R.mipmap.d04);
            resIdIndexes.put("d05", R.mipmap.d05);
            resIdIndexes.put("d06", R.mipmap.d06);
            resIdIndexes.put("d07", R.mipmap.d07);
            resIdIndexes.put("d08", R.mipmap.d08);
            resIdIndexes.put("d09", R.mipmap.d09);
            resIdIndexes.put("d10", R.mipmap.d10);
            resIdIndexes.put("d11", R.mipmap.d11);
            resIdIndexes.put("d12", R.mipmap.d12);
            resIdIndexes.put("d13", R.mipmap.d13);
            resIdIndexes.put("d14", R.mipmap.d14);
            resIdIndexes.put("d15", R.mipmap.d15);
            resIdIndexes.put("d16", R.mipmap.d16);
            resIdIndexes.put("d17", R.mipmap.d17);
            resIdIndexes.put("d18", R.mipmap.d18);
            resIdIndexes.put("d19", R.mipmap.d19);
            resIdIndexes.put("d20", R.mipmap.d20);
            resIdIndexes.put("d21", R.mipmap.d21);
            resIdIndexes.put("d22", R.mipmap.d22);
            resIdIndexes.put("d23", R.mipmap.d23);
            resIdIndexes.put("d24", R.mipmap.d24);
            resIdIndexes.put("d25", R.mipmap.d25);
            resIdIndexes.put("d26", R.mipmap.d26);
            resIdIndexes.put("d27", R.mipmap.d27);
            resIdIndexes.put("d28", R.mipmap.d28);
            resIdIndexes.put("d29", R.mipmap.d29);
            resIdIndexes.put("d30", R.mipmap.d30);
            resIdIndexes.put("d31", R.mipmap.d31);
            resIdIndexes.put("d32", R.mipmap.d32);
        }
    }
}
