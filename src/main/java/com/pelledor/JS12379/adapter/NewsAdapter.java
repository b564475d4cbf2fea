/*
 * Shows popular-science articles in a RecyclerView, each row with a title, a date and a picture,
 * and opens PopularScienceDetailActivity for the tapped article. Rows are bound straight from the
 * list passed in, and addData extends that list in place before redrawing everything.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.PoplularScienceBean;
import com.pelledor.JS12379.ui.PopularScienceDetailActivity;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.VH> {

    Context mContext;
    List<PoplularScienceBean> newsList;

    public NewsAdapter(Context context, List<PoplularScienceBean> list) {
        mContext = context;
        newsList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
        return new VH(inflate);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.title.setText(newsList.get(position).getTitle());
        holder.date.setText(newsList.get(position).getmDate());
        // Only the first picture is loaded, so PicUrl must be null or non-empty. An empty list
        // throws IndexOutOfBoundsException. Without pictures, a recycled row's picture is cleared.
        if (newsList.get(position).getPicUrl() != null) {
            // The listener prints any failure and returns true, which tells Glide the failure is
            // handled, so no error drawable is set. onResourceReady returns false, so Glide still
            // puts the loaded image into the view.
            Glide.with(mContext).load(newsList.get(position).getPicUrl().get(0)).listener
                    (
                            new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean
                                                                   isFirstResource) {
                                    // Glide may report a failure without an exception.
                                    if (e != null) e.printStackTrace();
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String
                                        model, Target<GlideDrawable> target, boolean
                                                                       isFromMemoryCache, boolean
                                                                       isFirstResource) {

                                    Log.d("gulde", model);
                                    return false;
                                }
                            }
                    ).into(holder.pic);
        } else {
            Glide.clear(holder.pic);
        }

        // A new listener is set on each bind and captures this bind's position. The bean goes into
        // the intent as the "data" extra, so PoplularScienceBean must be a type putExtra accepts,
        // such as Serializable or Parcelable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PopularScienceDetailActivity.class);
                intent.putExtra("data", newsList.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Appends to the same list the constructor received, so the caller's list grows too. It then
     * rebinds every row, which also refreshes the positions captured by the click listeners.
     */
    public void addData(List<PoplularScienceBean> data) {
        newsList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Holds the three row views, found once per inflated row.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView pic;

        public VH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            date = (TextView) itemView.findViewById(R.id.tv_time);
            pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
