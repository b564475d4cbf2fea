/*
 * Shows a list of title strings, one text row each. setData swaps in the caller's list. getView
 * recycles rows through a ViewHolder kept in each row's tag, so only first-time rows inflate the
 * layout and look up the TextView.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelledor.JS12379.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警标题列表适配器，每行一个标题。
 */
public class WarnTitleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so the adapter shows no rows before setData is called.
     */
    private List<String> list = new ArrayList<>();

    public WarnTitleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference; the caller calls notifyDataSetChanged.
     */
    public void setData(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // setData may pass null; this check turns it into zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row already carries the holder it was given when it was inflated below.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.warn_title_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.warn_title_list_text);
            convertView.setTag(holder);
        }
        holder.title.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
