/*
 * Lists warnings page by page with refresh, load-more and a title-bar search, filtered by a region
 * and a warning level picked from a drop-down menu. Every path funnels into getData, which resets
 * or advances the page number and sends the current region, search text and level with the
 * request. The drop-down menu is built once, after the first successful reply. Its item handlers
 * set regionCity or warnLevel and then trigger a fresh first-page load.
 */
package com.pelledor.JS12379.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.CityChooseLeftListAdapter;
import com.pelledor.JS12379.adapter.CityChooseRightListAdapter;
import com.pelledor.JS12379.adapter.DropMenuAdapter;
import com.pelledor.JS12379.adapter.WarnListAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.view.SwipeRefreshView;
import com.yyydjk.library.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WarnListActivity extends BaseActivity {
    private DropDownMenu dropDownMenu;
    private View contentView;
    private WarnListAdapter warnListAdapter;
    private SwipeRefreshView swipeRefreshView;
    private ListView listView;

    private List<Warning> warningList = new ArrayList<>();
    private List<String> cityList = new ArrayList<>();

    /**
     * Holds one of the five level strings, or empty for all; getData turns it into a 1-based code,
     * and empty gives 0.
     */
    private String warnLevel = "";
    private int effectKind = -1;
    /**
     * Empty or null means no region filter; set from the city picker in the drop-down menu.
     */
    private String regionCity = "";

    private CityChooseLeftListAdapter cityChooseLeftListAdapter;
    private CityChooseRightListAdapter cityChooseRightListAdapter;

    private DropMenuAdapter regionAdapter, levelAdapter, kindAdapter;

    /**
     * Guards initDropView so the menu is built only once, on the first successful reply.
     */
    private boolean isDropDownMenuInit = false;

    ListView leftList, rightList;

    /**
     * Server pages are numbered from 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warnlist);
        context = this;
        Init(2);
        Listener();
        getData(true);
    }

    @Override
    protected void Init(int style){
        super.Init(style);
        // Inflated separately because it becomes the content view handed to the drop-down menu in
        // initDropView.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_warnlist_list, null);
        listView           = (ListView)contentView.findViewById(R.id.listView);
        swipeRefreshView        = (SwipeRefreshView)contentView.findViewById(R.id.swipeRefreshView);

        warnListAdapter      = new WarnListAdapter(context);
        listView.setAdapter(warnListAdapter);
    }

    private void Listener(){
        // The title bar's right button acts as the search trigger and reloads from the first page.
        easeTitleBarWithSearch.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(true);
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(false);
            }
        });
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
    }

    private void getData(boolean isRefresh){
        if (isRefresh){
            // A refresh restarts at page 1 and re-enables load-more, which an earlier short page
            // may have turned off.
            pageIndex=1;
            if (swipeRefreshView!=null)swipeRefreshView.setCanLoadMoreStatus(true);
        }else{
            pageIndex++;
        }
        String titleSearchText = "";
        if (swipeRefreshView!=null)
        titleSearchText = easeTitleBarWithSearch.getTitleSearchText();
        if (titleSearchText.length()==0)titleSearchText = "";
        // The level code is the level's index in this list plus one: "橙色" is index 1 and becomes
        // 2, while an empty warnLevel is not found, gives -1, and becomes 0.
        Warning.getWarnList(context,regionCity,-1,pageIndex,titleSearchText,Arrays.asList("红色","橙色","黄色","蓝色","综合").indexOf(warnLevel)+1,new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }
            @Override
            public void finish(JSONObject response) throws JSONException {
                warningList = Warning.getWarnList(context,response);
                // Area names are collected only from the first reply, because initDropView sets
                // the flag that skips this block afterwards.
                if (!isDropDownMenuInit) {
                    for (int i = 0; i < warningList.size(); i++) {
                        cityList.add(warningList.get(i).areaname);
                    }
                    initDropView();
                }
                if (isRefresh) {
                    warnListAdapter.setItem(warningList);
                }else{
                    warnListAdapter.addItem(warningList);
                }
                // Fewer than 20 items marks the last page and stops further load-more requests
                // until the next refresh.
                if (warningList.size()<20)
                    swipeRefreshView.setCanLoadMoreStatus(false);
                warnListAdapter.notifyDataSetChanged();
                // Both indicators are cleared after each successful reply; the error callback
                // leaves them untouched.
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }
            @Override
            public void error(int code, String error) {
            }
        });
    }

    private void initDropView() {
        isDropDownMenuInit = true;
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        List<String> menuHeaders = new ArrayList<>();
        List<String> cityList = new ArrayList<>();
        List<String> levelList = new ArrayList<>();
        List<String> effectKinds = new ArrayList<>();

        List<View> popViews = new ArrayList<>();
        menuHeaders.add(getString(R.string.warn_region));
        menuHeaders.add(getString(R.string.warn_level));

        // The all entry leads each list, so position 0 means no filter.
        cityList.add(getString(R.string.all));
        cityList.addAll(this.cityList);

        levelList.add(getString(R.string.all));
        levelList.add(getString(R.string.level_high));
        levelList.add(getString(R.string.level_mid));
        levelList.add(getString(R.string.level_low));
        levelList.add(getString(R.string.level_blue));
        levelList.add(getString(R.string.level_colligate));

        RelativeLayout cityView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_citychoose, null);
        cityView.findViewById(R.id.EaseTitleBar).setVisibility(View.GONE);
        leftList = (ListView) cityView.findViewById(R.id.left_list);
        rightList = (ListView) cityView.findViewById(R.id.right_list);
        // The left list shows the groups of the city map, and the right list starts empty until a
        // group is chosen.
        cityChooseLeftListAdapter = new CityChooseLeftListAdapter(context, City.getCityMapByCityName(null));
        cityChooseRightListAdapter = new CityChooseRightListAdapter(context);
        cityChooseRightListAdapter.setItem(new ArrayList<City>());
        leftList.setAdapter(cityChooseLeftListAdapter);
        rightList.setAdapter(cityChooseRightListAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the all entry clears the region filter and reloads at once; any other
                // entry only fills the right list with that group's cities, and the filter changes
                // only when one of those is picked.
                if (cityChooseLeftListAdapter.updata(position).equals("全部")) {
                    regionCity = null;
                    cityChooseRightListAdapter.setItem(new ArrayList<City>());
                    dropDownMenu.setTabText("全部");
                    getData(true);
                    dropDownMenu.closeMenu();
                } else {
                    String cityName = cityChooseLeftListAdapter.updata(position);
                    cityChooseRightListAdapter.setItem(City.getCityMapByCityName(null).get(cityName));
                }
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = ((City) cityChooseRightListAdapter.getItem(position)).getAreaName();
                dropDownMenu.setTabText(city);
                // The area name serves both as the tab label and as the region value sent with the
                // request.
                regionCity = city;
                getData(true);
                dropDownMenu.closeMenu();
            }
        });
        cityChooseLeftListAdapter.addAll();
        popViews.add(cityView);
        ListView levelListView = new ListView(context);
        levelListView.setDividerHeight(0);
        levelAdapter = new DropMenuAdapter(context, levelList);
        levelListView.setAdapter(levelAdapter);
        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelAdapter.setCheckItem(position);
                // Position 0 restores the header text instead of showing the all label.
                dropDownMenu.setTabText(position == 0 ? menuHeaders.get(1) : levelList.get(position));
                dropDownMenu.closeMenu();
                // Positions 1 to 5 follow the order of levelList and produce the strings that
                // getData looks up to build the level code.
                if (position == 1){
                    warnLevel = "红色";
                }else if(position == 2){
                    warnLevel = "橙色";
                }else if(position == 3){
                    warnLevel = "黄色";
                }else if (position == 4){
                    warnLevel = "蓝色";
                } else if (position == 5) {
                    warnLevel = "综合";
                } else{
                    warnLevel = "";
                }
                getData(true);
            }
        });
        popViews.add(levelListView);

        // The menu hosts the two popup views in header order and wraps contentView, the list
        // inflated in Init.
        dropDownMenu.setDropDownMenu(menuHeaders, popViews, contentView);
    }
}
