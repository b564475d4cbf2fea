/*
 * Lists the keys of a city map as a left-hand menu and highlights one selected row. The rows
 * follow the map's key iteration order. updata moves the selection and returns the chosen key, and
 * addAll puts a 全部 entry at the front.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.db.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityChooseLeftListAdapter extends BaseAdapter {

    private Context context;
    private List<String> itemList = new ArrayList<String>();
    private LayoutInflater mInflater;
    private int leftListOldIndex = 0;// 记录左侧更新之前的选中的索引号


    class Holder {
        public TextView text;
        public View view;
    }

    public CityChooseLeftListAdapter(Context context, Map<String, List<City>> map) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        for (String key : map.keySet()) {
            itemList.add(key);
        }
    }

    /**
     * The key at the new index is returned, so the index must lie within 0..getCount()-1.
     */
    public String updata(int index){
       this.leftListOldIndex = index;
       notifyDataSetChanged();
       return  itemList.get(index);
    }

    public void addAll(){
        // Inserting at 0 shifts every key down by one while leftListOldIndex keeps its number, so
        // a selection of 0 now marks 全部. Each call adds another such entry.
        this.itemList.add(0,"全部");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the key; updata is what returns the key.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        if(convertView == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.activity_citychoose_leftitem, null);
            holder.text = (TextView) view.findViewById(R.id.leftlist_text);
            holder.view = view.findViewById(R.id.leftlist_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }

        if (leftListOldIndex == position) {//标记选中状态
            // The selected row gets a white background, primary-color text and a hidden
            // leftlist_view. Every other row resets all three, which matters because a recycled
            // view keeps the last row's colors.
            holder.text.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.view.setVisibility(View.GONE);
        } else {
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.bk_1));
            holder.text.setTextColor(context.getResources().getColor(R.color.text1_c));
            holder.view.setVisibility(View.VISIBLE);
        }
        holder.text.setText(itemList.get(position));
        // 阻止子控件获取焦点
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return view;
    }
}
