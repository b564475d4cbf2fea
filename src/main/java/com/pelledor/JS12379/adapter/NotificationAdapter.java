/*
 * Lists notifications in a RecyclerView, one item_notification row per NotificationBean showing
 * send time, content, title and organization name. The adapter edits the list it was given in
 * place: addData appends a page, setData replaces the contents, and both redraw all rows.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.NotificationBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FOOTTYPE = 1;
    private static final int NORMALTYPE = 2;
    public static final int NOMORE = 0, LOADING = 1, DONE = 2;
    List<NotificationBean> mNotificationBeanList;
    Context mContext;

    public NotificationAdapter(List<NotificationBean> notificationBeanList, Context context) {
        mNotificationBeanList = notificationBeanList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This class does not override getItemViewType, so onCreateViewHolder ignores viewType
            // and only ever builds a VH, which keeps this cast valid.
            VH vh = (VH) holder;
            vh.date.setText(mNotificationBeanList.get(position).getSendTime());
            vh.content.setText(mNotificationBeanList.get(position).getContent());
            vh.title.setText(mNotificationBeanList.get(position).getTitle());
            vh.orgName.setText(mNotificationBeanList.get(position).getOrgName());
    }

    @Override
    public int getItemCount() {
        return mNotificationBeanList.size();
    }

    public void addData(List<NotificationBean> data) {
        mNotificationBeanList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * data must be a different list object from the one held here, otherwise clear() empties both
     * and no rows remain.
     */
    public void setData(List<NotificationBean> data) {
        mNotificationBeanList.clear();
        mNotificationBeanList.addAll(data);
        notifyDataSetChanged();
    }

    class VH extends RecyclerView.ViewHolder {
        TextView date;
        TextView title;
        TextView orgName;
        TextView content;

        public VH(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            orgName = (TextView) itemView.findViewById(R.id.tv_org);
        }
    }

}
