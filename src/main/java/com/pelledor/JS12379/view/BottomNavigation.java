/*
 * Builds a row of five equal-width text tabs from string resources and keeps them in step with a
 * ViewPager. A tab click moves the pager without animation and marks that tab. Once
 * setupWithViewPager has added a page-change listener, swipes mark tabs too. setChecked is the one
 * place that sets the selected state and colour, and it walks every tab.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.JS12379.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航：首页、预警、科普、互动、新闻五个标签，标签 i 对应 ViewPager 第 i 页。
 * The checked tab is shown in the checked colour and is selected (View.isSelected()).
 */
public class BottomNavigation extends LinearLayout {

    private static final int[] TAB_TEXTS = {
            R.string.bottom_navigation_home,
            R.string.bottom_navigation_warning,
            R.string.bottom_navigation_science,
            R.string.bottom_navigation_interaction,
            R.string.bottom_navigation_news};

    private List<TextView> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public BottomNavigation(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // A background given in XML is kept; only a view without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_navigation_bg));
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_padding);
        for (int i = 0; i < TAB_TEXTS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_TEXTS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            // getDimension already returns pixels, so the size is set in px units to avoid scaling
            // it a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_navigation_text_size));
            // Copied into a final local so each click listener keeps its own tab index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position, false);
                    }
                    // Also called directly so the tab is marked even when no pager is bound. When
                    // a pager is bound, its page listener may repeat this with the same result.
                    setChecked(position);
                }
            });
            // Width 0 with weight 1 splits the row equally, so each of the five tabs takes a
            // fifth.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // The first tab starts marked until a bound pager says otherwise.
        setChecked(0);
    }

    /**
     * 绑定 ViewPager：点击标签切换页面，页面切换时标签随之选中。
     * The fragment is the warning page; the navigation needs nothing from it.
     */
    public void setupWithViewPager(ViewPager viewPager, Fragment fragment) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setChecked(position);
            }
        });
        // Marks the pager's current page right away, because the listener fires only on later page
        // changes.
        setChecked(viewPager.getCurrentItem());
    }

    private void setChecked(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.bottom_navigation_checked : R.color.bottom_navigation_normal));
        }
    }
}
