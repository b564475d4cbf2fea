/*
 * Backs a grid with one image cell per URL string. getView recycles cell views through a
 * ViewHolder stored as each view's tag, then asks Picasso to load that position's URL into the
 * cell's ImageView. The URL list is held by reference, so changes to it show only after the
 * adapter is notified.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelledor.JS12379.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 图片九宫格适配器，每格显示一张网络图片。Item clicks are left to the GridView's listener.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> urls;

    public ImageGridAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as no cells, so the grid asks for no views.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_grid_image);
            convertView.setTag(holder);
        }
        // Loading into a recycled ImageView replaces that view's pending request, so a reused cell
        // does not end up showing an older position's image.
        Picasso.with(context).load(urls.get(position)).into(holder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }
}
