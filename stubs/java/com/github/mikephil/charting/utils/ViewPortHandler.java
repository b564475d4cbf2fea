// Stand-in for MPAndroidChart's ViewPortHandler: the area of the stand-in LineChart the lines are
// drawn in (handed to value formatters).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
