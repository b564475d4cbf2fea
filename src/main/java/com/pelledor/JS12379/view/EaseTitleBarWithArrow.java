/*
 * Extends the base title bar with a layout whose middle holds a title, a subtitle and two arrow
 * images. The base constructor inflates this layout and looks up the left and right areas; this
 * constructor then finds the subtitle and the arrows. The caller sets arrow clicks and images, as
 * it does for the base bar's areas.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.JS12379.R;

/**
 * 带箭头的标题栏：左侧区域、右侧区域，中间标题和副标题，两侧各一个切换箭头。
 * The arrows have no image until setTitleLeftArrowImageResource / setTitleRightArrowImageResource
 * give one; they take clicks at their fixed size either way.
 */
public class EaseTitleBarWithArrow extends EaseTitleBar {

    private TextView subView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public EaseTitleBarWithArrow(Context context) {
        this(context, null);
    }

    public EaseTitleBarWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBarWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout must keep the base bar's area ids, because the base init looks them up and
        // later calls use them.
        super(context, attrs, defStyleAttr, R.layout.ease_title_bar_with_arrow);
        // These lookups run after super returns, so XML attributes handled in the base init cannot
        // reach the subtitle or the arrows.
        subView = (TextView) findViewById(R.id.ease_title_bar_with_arrow_sub);
        leftArrow = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_right_arrow);
    }

    public void setOnTitleLeftArrowClickListener(View.OnClickListener listener) {
        leftArrow.setOnClickListener(listener);
    }

    public void setOnTitleRightArrowClickListener(View.OnClickListener listener) {
        rightArrow.setOnClickListener(listener);
    }

    public void setTitleLeftArrowImageResource(int resId) {
        leftArrow.setImageResource(resId);
    }

    public void setTitleRightArrowImageResource(int resId) {
        rightArrow.setImageResource(resId);
    }

    /**
     * 副标题
     */
    public void setSub(String sub) {
        subView.setText(sub);
    }
}
