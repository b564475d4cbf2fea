/*
 * Feeds a ListView of warnings, one activity_warnlist_item row each with time, title, area name, a
 * Glide-loaded icon and expandable content text. setItem replaces the list and addItem appends a
 * page. stateList is kept one-to-one with itemList, holding one COLLAPSE entry per warning.
 * Neither method redraws, so the caller must call notifyDataSetChanged afterwards.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.Warning;

import java.util.ArrayList;
import java.util.List;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

public class WarnListAdapter extends BaseAdapter {
	private static final String COLLAPSE = "0";
	private static final String EXPAND = "1";
	private List<String> stateList=new ArrayList<>();
    private List<Warning> itemList = new ArrayList<Warning>();
	private LayoutInflater mInflater;
	private Context context;
	private int leftListOldIndex=0;

	public WarnListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

    /**
     * The caller's list is kept by reference, so addItem later appends to that same object.
     */
    public void setItem(List<Warning> itemList_) {
		itemList = itemList_;
		stateList.clear();
		for(int i=0;i<itemList.size();i++){
			stateList.add(COLLAPSE);
		}
	}

    public List<Warning> getItem() {
        return itemList;
    }

	public void addItem( List<Warning> itemList_){
		itemList.addAll(itemList_);
		for(int i=0;i<itemList_.size();i++){
			stateList.add(COLLAPSE);
		}

	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.activity_warnlist_item,
					null);

			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.expandableTextView = (ExpandableTextView) convertView.findViewById(R.id.expandable_textview);
			// This relies on the ExpandableTextView's first child being a LinearLayout whose
			// second child is a TextView, which then gets centered; any other structure throws
			// here.
			TextView textView = ((TextView) ((LinearLayout) holder.expandableTextView.getChildAt(0)).getChildAt(1));
            LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(p);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Warning warning=itemList.get(position);
		int textColor = context.getResources().getColor(R.color.text_black);
		// An iseffect of "0", the same string as COLLAPSE, greys the time, title and area with
		// text_invalid; any other value, including null, keeps text_black. Colors are set on every
		// bind, so a recycled row never keeps the previous row's grey.
		if (COLLAPSE.equals(warning.iseffect)) {
            textColor=context.getResources().getColor(R.color.text_invalid);
        }
		holder.time.setTextColor(textColor);
		holder.name.setTextColor(textColor);
		holder.city.setTextColor(textColor);
        holder.time.setText(warning.sendtime);
		holder.name.setText(warning.title);
		holder.city.setText(warning.areaname);
		Glide.with(context).load(warning.imgname).into(holder.icon);
		holder.expandableTextView.setText(warning.sendcontent,position);

		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	class Holder {
		public TextView time;//时间
		public TextView name;//名称
		public TextView city;//城市
        public ImageView icon;//图片
		public ExpandableTextView expandableTextView;//内容
	}

}
