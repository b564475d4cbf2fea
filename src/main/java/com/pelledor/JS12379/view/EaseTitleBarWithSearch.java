package com.pelledor.JS12379.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelledor.JS12379.R;

/**
 * 带搜索框的标题栏：左侧区域（返回），中间搜索框，右侧区域（搜索）。
 */
public class EaseTitleBarWithSearch extends LinearLayout {

    private View leftLayout;
    private View rightLayout;
    private EditText searchText;
    private int immerseHeight = 0;

    public EaseTitleBarWithSearch(Context context) {
        super(context);
        init(context);
    }

    public EaseTitleBarWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseTitleBarWithSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_title_bar_with_search, this, true);
        leftLayout = findViewById(R.id.left_layout);
        rightLayout = findViewById(R.id.right_layout);
        searchText = (EditText) findViewById(R.id.ease_title_bar_with_search_edit);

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

    /**
     * 搜索框内容，未输入时为 ""（不为 null）。
     */
    public String getTitleSearchText() {
        return searchText.getText().toString();
    }
}
