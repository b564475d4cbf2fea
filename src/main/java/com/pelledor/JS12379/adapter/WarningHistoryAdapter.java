/*
 * Shows warning history in a RecyclerView, one item_warning_history row per WarningHistoryBean
 * with title, content, send time, location and a Glide-loaded picture.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.WarningHistoryBean;

import java.util.List;

public class WarningHistoryAdapter extends RecyclerView.Adapter<WarningHistoryAdapter.VH> {

    Context mContext;
    List<WarningHistoryBean> mHistoryBeanList;

    public WarningHistoryAdapter(Context context, List<WarningHistoryBean> list) {
        mContext = context;
        mHistoryBeanList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_warning_history, parent, false);
        return new VH(inflate);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.tv_title.setText(mHistoryBeanList.get(position).getTitle());
        holder.tv_content.setText(mHistoryBeanList.get(position).getContent());
        holder.tv_date.setText(mHistoryBeanList.get(position).getSendtime());
        holder.tv_locate.setText(mHistoryBeanList.get(position).getLocate());
        // Loading into the same ImageView on each bind replaces any Glide request still pending
        // from the row's previous item.
        Glide.with(mContext).load(mHistoryBeanList.get(position).getPicUrl()).into(holder.iv_pic);
    }

    /**
     * Appends to the held list rather than replacing it, so calling it twice with 10 items yields
     * 20 rows. The held list is the constructor's list, so the caller's list grows as well.
     */
    public void setList(List<WarningHistoryBean> list) {
        mHistoryBeanList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHistoryBeanList.size();
    }

    class VH extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_date;
        TextView tv_locate;
        TextView tv_content;
        ImageView iv_pic;

        /**
         * Finds each row view once, when the row is created.
         */
        public VH(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            tv_content=(TextView)itemView.findViewById(R.id.tv_content);
            tv_date=(TextView)itemView.findViewById(R.id.tv_date);
            tv_locate=(TextView)itemView.findViewById(R.id.tv_locate);
            iv_pic=(ImageView)itemView.findViewById(R.id.iv_pic);
        }
    }
}
