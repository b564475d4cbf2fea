/*
 * Extends the base title bar with a layout that holds a search box in the middle. The caller wires
 * the left and right areas through the base bar and reads the typed query with getTitleSearchText.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelledor.JS12379.R;

/**
 * 带搜索框的标题栏：左侧区域（返回），中间搜索框，右侧区域（搜索）。
 */
public class EaseTitleBarWithSearch extends EaseTitleBar {

    private EditText searchText;

    public EaseTitleBarWithSearch(Context context) {
        this(context, null);
    }

    public EaseTitleBarWithSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBarWithSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.ease_title_bar_with_search);
        // Found after the base constructor has inflated the layout into this view.
        searchText = (EditText) findViewById(R.id.ease_title_bar_with_search_edit);
    }

    /**
     * 搜索框内容，未输入时为 ""（不为 null）。
     */
    public String getTitleSearchText() {
        return searchText.getText().toString();
    }
}
