/*
 * Shows a list of City rows by area name. Only when its context is exactly CityChooseActivity can
 * taps toggle a city. A tap needs a logged-in user name; it flips City.isCheck, saves the city
 * through CityDao, sends an add or delete request through Area and redraws. Checked rows show blue
 * text. setItem swaps in the list to show, and setAreaList only stores a string that the tap
 * handler logs.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.db.CityDao;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.ui.CityChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseRightListAdapter extends BaseAdapter {

    private Context context;
    private List<City> itemList = new ArrayList<>();

    private LayoutInflater mInflater;
    private String area = "";
    private onClickCityListStr onclickCityListStr;

    public void setOnClickMyTextView(onClickCityListStr onclickCityListStr){
        this.onclickCityListStr = onclickCityListStr;
    }

    public interface onClickCityListStr{
        public void splitCity(String s);
    }

    class Holder {
        public TextView text;
    }

    public CityChooseRightListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    boolean isClick = false;
    public void setItem(List<City> item){
        // The caller's list itself is kept, so the tap handler's isCheck changes land in that
        // list's City objects.
        this.itemList = item;
        notifyDataSetChanged();
    }

    public void setAreaList(String cityName){
        this.area = cityName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.activity_citychoose_rightitem1, null);
            holder.text = (TextView) view.findViewById(R.id.rightlist_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        // The position rides on the TextView's tag, so the click listener on a reused view reads
        // the row the view was last bound to.
        holder.text.setTag(position);
        holder.text.setText(itemList.get(position).areaName);
        // getClass is compared exactly, so a subclass of CityChooseActivity gets no click handling
        // and no check colors.
        Class clazz = context.getClass();//只在城市选择页面中可点击选择
        if (clazz == CityChooseActivity.class){
            if (itemList.get(position).isCheck){
                holder.text.setTextColor(context.getResources().getColor(R.color.text_blue));
            }else {
                holder.text.setTextColor(context.getResources().getColor(R.color.text1_c));
            }
            holder.text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    String username = BaseSharedPreferences.getInstance(context).getUser().userName;
                    // An empty user name counts as not logged in; the toast is shown and the city
                    // stays as it was.
                    if ("".equals(username)) {
                        ToastUtils.showShort("尚未登录，请登录");
                        return;
                    }
                    // The flip and the save happen before the request is sent, and the request's
                    // result does not change isCheck.
                    itemList.get(pos).isCheck = !itemList.get(pos).isCheck;
                    CityDao.getInstance().saveCity(itemList.get(pos));
                    // After the flip, true means the city was just chosen, so it is added on the
                    // server; false means it is removed.
                    if (itemList.get(pos).isCheck) {
                        addArea(itemList.get(pos).areaName);
                    } else {
                        deleteArea( itemList.get(pos).areaName);
                    }
                    LogUtils.e(area);
                    notifyDataSetChanged();
                }
            });
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        return view;
    }

    private void deleteArea(String city){
        // All of the delete request's callbacks are empty, so its outcome is not reported
        // anywhere.
        Area.getDeleteArea(context, city, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject json) throws JSONException {
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    private void addArea(String city) {
        // The add request carries the current user name; the delete request sends only the city.
        String username = BaseSharedPreferences.getInstance(context).getUser().userName;
        Area.getAddArea(context, city, username, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject json) throws JSONException {
                     // The server's response is only logged.
                     LogUtils.e(json.toString());
            }

            @Override
            public void error(int code, String msg) {
                // A failed add is only logged with its code and message.
                LogUtils.e(code+"  "+msg);
            }
        });
    }
}
