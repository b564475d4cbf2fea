/*
 * GridView that sizes itself to all its rows instead of scrolling, and can decline touches.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    private int width = -1;
    private int height = -1;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid take the full height its rows need; the
        // shift keeps the value inside MeasureSpec's size bits.
        int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // width and height are never assigned here, so a press on a view without a
                // background returns false and the rest of that gesture is not delivered.
                if (width == -1 || height == -1)
                    if (getBackground() == null)
                        return false;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
