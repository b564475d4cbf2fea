package com.pelledor.JS12379.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.JS12379.R;

/**
 * 带箭头的标题栏：左侧区域、右侧区域，中间标题和副标题，两侧各一个切换箭头。
 * The arrows have no image until setTitleLeftArrowImageResource / setTitleRightArrowImageResource
 * give one; they take clicks at their fixed size either way.
 */
public class EaseTitleBarWithArrow extends LinearLayout {

    private View leftLayout;
    private ImageView leftImage;
    private View rightLayout;
    private ImageView rightImage;
    private TextView titleView;
    private TextView subView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private int immerseHeight = 0;

    public EaseTitleBarWithArrow(Context context) {
        super(context);
        init(context);
    }

    public EaseTitleBarWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseTitleBarWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_title_bar_with_arrow, this, true);
        leftLayout = findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_left_image);
        rightLayout = findViewById(R.id.right_layout);
        rightImage = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_right_image);
        titleView = (TextView) findViewById(R.id.ease_title_bar_with_arrow_title);
        subView = (TextView) findViewById(R.id.ease_title_bar_with_arrow_sub);
        leftArrow = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.ease_title_bar_with_arrow_right_arrow);

        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.ease_title_bar_bg));
        }
    }

    /**
     * 沉浸式状态栏：顶部留出状态栏高度。
     * A fixed layout height grows by the same amount, so the bar's content keeps its height.
     */
    public void setImmerseLayout(int statusBarHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height > 0) {
            params.height = params.height - immerseHeight + statusBarHeight;
            setLayoutParams(params);
        }
        immerseHeight = statusBarHeight;
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setOnLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setOnRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setOnTitleLeftArrowClickListener(View.OnClickListener listener) {
        leftArrow.setOnClickListener(listener);
    }

    public void setOnTitleRightArrowClickListener(View.OnClickListener listener) {
        rightArrow.setOnClickListener(listener);
    }

    /**
     * 0 removes the image.
     */
    public void setLeftImageResource(int resId) {
        if (resId == 0) {
            leftImage.setImageDrawable(null);
        } else {
            leftImage.setImageResource(resId);
        }
    }

    /**
     * 0 removes the image.
     */
    public void setRightImageResource(int resId) {
        if (resId == 0) {
            rightImage.setImageDrawable(null);
        } else {
            rightImage.setImageResource(resId);
        }
    }

    public void setTitleLeftArrowImageResource(int resId) {
        leftArrow.setImageResource(resId);
    }

    public void setTitleRightArrowImageResource(int resId) {
        rightArrow.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 副标题
     */
    public void setSub(String sub) {
        subView.setText(sub);
    }
}
