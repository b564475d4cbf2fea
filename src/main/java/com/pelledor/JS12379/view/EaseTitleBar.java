package com.pelledor.JS12379.view;

import android.content.Context;
import android.content.res.TypedArray;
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
 * 标题栏：左侧区域（图片，默认返回）、居中标题、右侧区域（图片和/或文字）。
 * The left area is R.id.left_layout and the right area R.id.right_layout. The right area is shown
 * at a fixed minimum width even when it holds neither image nor text, so it can always be tapped.
 */
public class EaseTitleBar extends LinearLayout {

    private View leftLayout;
    private ImageView leftImage;
    private TextView titleView;
    private View rightLayout;
    private ImageView rightImage;
    private TextView rightText;
    /**
     * The top padding last set by setImmerseLayout, so a second call replaces it instead of adding.
     */
    private int immerseHeight = 0;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.layout.ease_title_bar);
    }

    /**
     * For the bars with other middles: their layouts keep the left and right areas' ids, and hold
     * only the views their own calls use.
     */
    protected EaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int layout) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, layout);
    }

    private void init(Context context, AttributeSet attrs, int layout) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layout, this, true);
        leftLayout = findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.ease_title_bar_left_image);
        titleView = (TextView) findViewById(R.id.ease_title_bar_title);
        rightLayout = findViewById(R.id.right_layout);
        rightImage = (ImageView) findViewById(R.id.ease_title_bar_right_image);
        rightText = (TextView) findViewById(R.id.ease_title_bar_right_text);

        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.ease_title_bar_bg));
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EaseTitleBar);
            String title = a.getString(R.styleable.EaseTitleBar_ease_title_bar_title);
            if (title != null) setTitle(title);
            String text = a.getString(R.styleable.EaseTitleBar_ease_title_bar_right_text);
            if (text != null) setRightText(text);
            if (a.hasValue(R.styleable.EaseTitleBar_ease_title_bar_left_image)) {
                setLeftImageResource(a.getResourceId(R.styleable.EaseTitleBar_ease_title_bar_left_image, 0));
            }
            if (a.hasValue(R.styleable.EaseTitleBar_ease_title_bar_right_image)) {
                setRightImageResource(a.getResourceId(R.styleable.EaseTitleBar_ease_title_bar_right_image, 0));
            }
            a.recycle();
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

    /**
     * 0 removes the image; the left area stays and still takes clicks.
     */
    public void setLeftImageResource(int resId) {
        if (resId == 0) {
            leftImage.setImageDrawable(null);
        } else {
            leftImage.setImageResource(resId);
        }
    }

    /**
     * 0 hides the right image.
     */
    public void setRightImageResource(int resId) {
        if (resId == 0) {
            rightImage.setImageDrawable(null);
            rightImage.setVisibility(GONE);
        } else {
            rightImage.setImageResource(resId);
            rightImage.setVisibility(VISIBLE);
        }
    }

    /**
     * null or "" hides the right text.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }
}
