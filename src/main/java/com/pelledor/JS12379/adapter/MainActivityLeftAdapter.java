/*
 * Feeds a ListView of areas, one row per Area in areaitemList with its name and an icon. The first
 * row always shows a locate icon and cannot be deleted, while the other rows show a delete button
 * only when mode is not 0. Tapping delete sends a delete request for that area and marks the area
 * off in CityDao. It then removes the row at once and broadcasts "city_update" through the
 * injected LocalBroadcastManager.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.db.CityDao;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.model.Warning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityLeftAdapter extends BaseAdapter {

	private List<City> itemList=new ArrayList<City>();
    private List<Area> areaitemList=new ArrayList<Area>();
	private Map<String, Warning> itemNumMap= new HashMap<String, Warning>();

	private LayoutInflater mInflater;
	private int mode = 0;// 0:普通模式 1：设置模式
	private	Context context;
	private LocalBroadcastManager localBroadcastManager;

	public MainActivityLeftAdapter(Context context,LocalBroadcastManager localBroadcastManager) {
		this.context = context;
		this.localBroadcastManager=localBroadcastManager;
		mInflater = LayoutInflater.from(context);
	}

	// 设置数据
	public void setItem(List<City> itemList_,List<Area>   areaitemList_) {
        this.areaitemList = areaitemList_;
		itemList = itemList_;
		notifyDataSetChanged();
	}

	// 设置模式，是否隐藏“删除”按钮
	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	// 设置预警数字
	public void setNum(Map<String, Warning> itemNumMap_) {
		itemNumMap = itemNumMap_;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
        return areaitemList.size();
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
		// Standard convertView reuse: a new row is inflated with its views cached in a Holder tag,
		// and a recycled row reuses that Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.activity_mainactivity_leftitem, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.leftlist_text);
			holder.del = (ImageView) convertView.findViewById(R.id.leftlist_del);
			holder.count = (TextView) convertView
					.findViewById(R.id.leftlist_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.text.setText(areaitemList.get(position).area);
		// Row 0 keeps the locate image and stays visible in both modes; the click handler below
		// also ignores it.
		if (position==0) {
			holder.del.setImageResource(R.mipmap.locate);
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setImageResource(R.drawable.btn_area_delete);
			if (mode == 0) {
				holder.del.setVisibility(View.GONE);
			} else {
				holder.del.setVisibility(View.VISIBLE);
			}
		}
        // The click reads the row index from this tag, so every bind must refresh it on the
        // recycled button.
        holder.del.setTag(position);
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int row = (int) view.getTag();

                if(row==0){
                    return;
                }

                // The request goes through NetUtils, and a finished response is shown by toasting
                // its "msg" field; the error and init callbacks do nothing. The local removal
                // below does not wait for this response.
                Area.getDeleteArea(context, areaitemList.get(row).area, new NetUtils.onNetCallBack() {
                    @Override
                    public void finish(JSONObject jsonObject) throws JSONException {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }

                    @Override
                    public void error(int code, String msg) {

                    }

                    @Override
                    public void init() {

                    }
                });

                // Must run before remove(row), because the area name is read from the list.
                CityDao.getInstance().setStateFromArea(areaitemList.get(row).area,false);

                // Removing and notifying shifts later rows up by one, so deleting row 2 of 4
                // leaves 3 rows. The broadcast carries only its action, with no extras.
                areaitemList.remove(row);
                notifyDataSetChanged();
                Intent intent = new Intent("city_update");
                localBroadcastManager.sendBroadcast(intent);
            }
        });

		// 阻止ListItem里的子控件获取焦点
		((ViewGroup) convertView).setDescendantFocusability(
				ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	class Holder {
		public TextView text;//地市
		public TextView count;
		public ImageView del;//删除按钮
	}

}
