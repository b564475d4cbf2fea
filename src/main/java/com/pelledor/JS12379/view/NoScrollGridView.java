/*
 * A GridView that measures itself at the full height of all its rows, so it never scrolls by
 * itself, and that turns down a touch gesture at its down event unless it has a background.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    private int width = -1;
    private int height = -1;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measure with an unbounded height so every row is laid out
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so a size shifted right by two fits the
        // 30-bit size field.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN refuses the gesture; width and height stay -1 in this
        // class, so only a background enables handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            if ((width != -1 && height != -1) || this.getBackground() != null)
                return super.onTouchEvent(ev);
            else{
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }
}
