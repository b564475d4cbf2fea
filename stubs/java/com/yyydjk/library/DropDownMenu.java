// Stand-in for the DropDownMenu widget (library not available here): a vertical LinearLayout.
// Child 0 is the tab strip, a horizontal LinearLayout of plain TextViews, one per header (equal
// widths); child 1 is a FrameLayout holding the content view, a dim mask and the popup area.
// A tap on a tab opens that tab's popup view (the one at the same index) over the content, or
// closes it when it is already open; a tap on the mask closes it. The open tab is shown in the
// accent colour. setTabText(text) renames the open tab (call it before closeMenu()).
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
    private static final int TAB_COLOR = 0xFF333333;
    private static final int TAB_SELECTED_COLOR = 0xFF1E88E5;
    private static final int MASK_COLOR = 0x88000000;

    private LinearLayout tabStrip;
    private FrameLayout container;
    private View mask;
    private FrameLayout popupArea;
    private int openTab = -1;

    public DropDownMenu(Context context) {
        super(context);
        init(context);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabStrip.setBackgroundColor(Color.WHITE);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        container = new FrameLayout(context);
        // Takes the rest of the menu's height when that is fixed; wraps its content otherwise.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mask = new View(context);
        mask.setBackgroundColor(MASK_COLOR);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });

        popupArea = new FrameLayout(context);
        popupArea.setBackgroundColor(Color.WHITE);
        popupArea.setVisibility(GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds the tabs from tabTexts and pairs popupViews with them by index; contentView sits
     * under the popups.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        tabStrip.removeAllViews();
        container.removeAllViews();
        popupArea.removeAllViews();
        openTab = -1;

        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setTextColor(TAB_COLOR);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(dp(4), dp(10), dp(4), dp(10));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openTab == index) {
                        closeMenu();
                    } else {
                        openMenu(index);
                    }
                }
            });
            tabStrip.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        detach(contentView);
        container.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (View popup : popupViews) {
            detach(popup);
            popup.setVisibility(GONE);
            popupArea.addView(popup, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(popupArea, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mask.setVisibility(GONE);
        popupArea.setVisibility(GONE);
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private void openMenu(int index) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == index ? TAB_SELECTED_COLOR : TAB_COLOR);
        }
        for (int i = 0; i < popupArea.getChildCount(); i++) {
            popupArea.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        boolean hasPopup = index < popupArea.getChildCount();
        popupArea.setVisibility(hasPopup ? VISIBLE : GONE);
        mask.setVisibility(hasPopup ? VISIBLE : GONE);
        openTab = index;
    }

    /** Sets the text of the open tab; nothing when no tab is open. */
    public void setTabText(String text) {
        if (openTab >= 0 && openTab < tabStrip.getChildCount()) {
            ((TextView) tabStrip.getChildAt(openTab)).setText(text);
        }
    }

    /** Hides the open popup, if any. */
    public void closeMenu() {
        if (openTab >= 0 && openTab < tabStrip.getChildCount()) {
            ((TextView) tabStrip.getChildAt(openTab)).setTextColor(TAB_COLOR);
        }
        for (int i = 0; i < popupArea.getChildCount(); i++) {
            popupArea.getChildAt(i).setVisibility(GONE);
        }
        popupArea.setVisibility(GONE);
        mask.setVisibility(GONE);
        openTab = -1;
    }
}
