/*
 * Builds and shows a drop-down list pop-up in one constructor call. It inflates the layout, fills
 * the optional title and an ArrayAdapter over the caller's strings, and sets size, background,
 * focus and listeners. Only then does it anchor the window under the view. Row taps go through one
 * item listener, which closes the window and then calls back.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.JS12379.R;

import java.util.List;

/**
 * 简单列表弹窗：标题 + 字符串列表，显示在 anchor 下方。The constructor shows it. A tap on a row
 * closes it and reports the row's index with the list. A tap outside closes it.
 */
public class SimpleListPopWindow extends PopupWindow {

    public interface OnListClicked {
        void onClicked(int index, List<String> list);
    }

    /**
     * @param title             null or "" shows no title
     * @param onDismissListener called when the pop-up closes; may be null
     */
    public SimpleListPopWindow(Context context, View anchor, String title, OnDismissListener onDismissListener,
                               final List<String> list, final OnListClicked onListClicked) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.simple_list_pop_window, null);
        TextView titleView = (TextView) view.findViewById(R.id.simple_list_pop_window_title);
        // Both null and an empty string hide the title view entirely, so it takes no space.
        if (title == null || title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ListView listView = (ListView) view.findViewById(R.id.simple_list_pop_window_list);
        // Each row shows one string of the list, and the adapter position equals the index into
        // that list.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_pop_window_item, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The window is closed before the callback runs; a null onListClicked just closes
                // it.
                dismiss();
                if (onListClicked != null) onListClicked.onClicked(position, list);
            }
        });

        setContentView(view);
        // Width comes from a fixed dimension and height wraps the rows, so the window grows with
        // the list.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.simple_list_pop_window_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.simple_list_pop_window_bg));
        // Focus plus outside touch, with a background drawable set, lets Back or a tap outside
        // close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(onDismissListener);
        // Showing is the last step, so the window appears with its content, size and listeners
        // already in place.
        showAsDropDown(anchor);
    }
}
