/*
 * A GridView whose onMeasure replaces the height limit with a very large AT_MOST one, so it
 * reports the height of all its rows.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView2 extends GridView{

    public NoScrollGridView2(Context context)
    {
        super(context);
    }

    public NoScrollGridView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoScrollGridView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE shifted right by two fits the 30-bit size field of a MeasureSpec; the
        // width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
