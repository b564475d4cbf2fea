/*
 * Shows feedback entries as question and answer pairs in a RecyclerView. initData replaces the
 * list and addData appends a page to it.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.FeedbackBean;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.VH> {


    Context mContext;
    /**
     * addData appends to this list object itself, so after the constructor or initData it also
     * changes the list the caller passed in.
     */
    List<FeedbackBean> feedbackBeans;
    public FeedbackAdapter(Context context, List<FeedbackBean> list) {
        this.mContext = context;
        this.feedbackBeans = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.item_feedbcak, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        FeedbackBean bean = feedbackBeans.get(position);
        holder.tvAsk.setText("问："+bean.getContent());
            // A null or empty answer shows a pending placeholder, so unanswered questions still
            // get an answer line.
            if (bean.getAnswer()==null||bean.getAnswer().isEmpty()){
                holder.tvAnswer.setText("答：处理中...");
            }else {
                holder.tvAnswer.setText("答："+bean.getAnswer());

            }

    }

    public void addData( List<FeedbackBean> list){
        this.feedbackBeans.addAll(list);
        // notifyDataSetChanged redraws every row, not just the appended ones.
        notifyDataSetChanged();
    }

    public void initData( List<FeedbackBean> list) {
        this.feedbackBeans = list ;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return feedbackBeans.size();
    }

    class VH extends RecyclerView.ViewHolder{
        TextView tvAsk,tvAnswer;

        public VH(View itemView) {
            super(itemView);
            tvAsk = itemView.findViewById(R.id.tv_ask);
            tvAnswer = itemView.findViewById(R.id.tv_answer);

        }
    }
}
