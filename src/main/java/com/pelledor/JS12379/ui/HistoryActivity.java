/*
 * Shows a paged list of warning history records that the user filters with four drop-down tabs:
 * area, warning level, status and month. onCreate runs its steps in a fixed order: views, menu
 * panels, listeners, first load. setListener needs the lists that initDropDownMenu creates, and
 * getData needs the recycler view from initView. The four filter fields hold the current query.
 * Each item click changes one field, relabels its tab, reloads from page 1 and closes the menu.
 * getData sends the filters and a page number to WarningHistoryBean.getData, then either replaces
 * the adapter or hands the new page to it.
 */
package com.pelledor.JS12379.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.CityChooseLeftListAdapter;
import com.pelledor.JS12379.adapter.CityChooseRightListAdapter;
import com.pelledor.JS12379.adapter.DropMenuAdapter;
import com.pelledor.JS12379.adapter.WarningHistoryAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.WarningHistoryBean;
import com.pelledor.JS12379.model.WarningHistoryListBean;
import com.pelledor.JS12379.view.EaseTitleBar;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yyydjk.library.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {

    EaseTitleBar mTitleBar;
    DropDownMenu downMenu;
    PullLoadMoreRecyclerView loadMoreRecyclerView;
    WarningHistoryAdapter historyAdapter;
    Context mContext;

    private CityChooseLeftListAdapter cityChooseLeftListAdapter;
    private CityChooseRightListAdapter cityChooseRightListAdapter;

    ListView leftList, rightList;
    ListView levelList, stateList, dateList;


    /**
     * Tab titles, in the same order as the popup views added in initDropDownMenu; the DropDownMenu
     * pairs each title with the view at the same index.
     */
    String[] header = new String[]{"预警地区", "预警等级", "预警状态", "日期",};
    View contentView;
    DropMenuAdapter levelAdapter, stateAdapter, dateAdapter;
    /**
     * Current query filters; null means no filter for that field and is the value after the 全部
     * entry is picked.
     */
    String areaName, warnLevel, isEffect, month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mContext = this;

        initView();

        initDropDownMenu();

        setListener();

        initData();

    }

    private void initData() {
        // Clears every filter so the first request is unfiltered.
        month=null;
        areaName =null;
        warnLevel=null;
        isEffect=null;
        getData(true);
    }

    /**
     * isRefresh true asks for page "1" and replaces the adapter. False asks for the next page
     * (pageSize 10), for example "2" after one full page.
     */
    private void getData(final boolean isRefresh) {

        int page;
        if (isRefresh) {
            page =1;
        } else {
            // Derives the next page from the rows already shown: 20 rows gives 20 / 10 + 1 = 3.
            // Integer division makes 25 rows also give 3. This needs historyAdapter to exist, so a
            // refresh must have completed first.
            page =historyAdapter.getItemCount() / 10 + 1;
        }

        WarningHistoryBean.getData(mContext, areaName, warnLevel, isEffect, month, String.valueOf(page), new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject jo) throws JSONException {
                // The response JSON is mapped onto WarningHistoryListBean and only its bean list
                // is kept.
                List<WarningHistoryBean> adapterList = JSON.parseObject(jo.toString(), WarningHistoryListBean.class).getmBeans();
                if (isRefresh) {
                    // A refresh builds a new adapter, so rows from earlier pages and earlier
                    // filters are dropped.
                    historyAdapter = new WarningHistoryAdapter(mContext, adapterList);
                    loadMoreRecyclerView.setAdapter(historyAdapter);
                } else {
                    historyAdapter.setList(adapterList);
                }

                // Only a full page of exactly 10 rows leaves pull-up loading on. Any other size,
                // including 0, is taken as the last page.
                if (adapterList.size()!=10) {
                    loadMoreRecyclerView.setPushRefreshEnable(false);
                } else {
                    loadMoreRecyclerView.setPushRefreshEnable(true);
                }
                // Ends the pull or load indicator after success; the error path does the same, so
                // the spinner never stays up.
                loadMoreRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void error(int errorCode, String msg) {
                // On failure the list and the load-more setting are left as they were.
                loadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });

    }


    private void initDropDownMenu() {
        // The empty content view is inflated once and reused if this runs again.
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, null);
        }

        RelativeLayout cityLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_citychoose, null);
        // The city chooser layout is reused inside the menu, so its own title bar is hidden.
        cityLayout.findViewById(R.id.EaseTitleBar).setVisibility(View.GONE);

        leftList = (ListView) cityLayout.findViewById(R.id.left_list);
        rightList = (ListView) cityLayout.findViewById(R.id.right_list);

        //构造
        cityChooseLeftListAdapter = new CityChooseLeftListAdapter(mContext, City.getCityMapByCityName(null));
        cityChooseRightListAdapter = new CityChooseRightListAdapter(mContext);

        // The city list starts empty until a province is chosen in the left list.
        cityChooseRightListAdapter.setItem(new ArrayList<>());
        leftList.setAdapter(cityChooseLeftListAdapter);
        rightList.setAdapter(cityChooseRightListAdapter);

        cityChooseLeftListAdapter.addAll();

        levelList = new ListView(mContext);
        //静态数据
        final List<String> levelLists = new ArrayList<>(Arrays.asList(mContext.getString(R.string.all), mContext.getString(R.string.level_high), mContext.getString(R.string.level_mid), mContext.getString(R.string.level_low), mContext.getString(R.string.level_blue), mContext.getString(R.string.level_colligate)));
        levelAdapter = new DropMenuAdapter(mContext, levelLists);
        levelList.setAdapter(levelAdapter);

        stateList = new ListView(mContext);
        //静态数据
        final List<String> stateLists = new ArrayList<>(Arrays.asList("全部", "有效", "失效"));
        stateAdapter = new DropMenuAdapter(mContext, stateLists);
        stateList.setAdapter(stateAdapter);

        dateList = new ListView(mContext);
        //静态数据
        List<String> dateLists = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        dateLists.add("全部");
        int year = cal.get(Calendar.YEAR);
        // Adds this year's months from the current one back to January, zero-padded. With
        // Calendar.MONTH 2 (March) in year Y this gives Y-03, Y-02, Y-01.
        for (int i = cal.get(Calendar.MONTH) + 1; i > 0; i--) {
            if (i < 10)
                dateLists.add(year + "-0" + i);
            else
                dateLists.add(year + "-" + i);
        }
        // Fills the rest of a 12-month window from last year's December down to the month after
        // the current one. Continuing the March example, that is (Y-1)-12 down to (Y-1)-04, for 12
        // dates after 全部.
        for (int i = 12; i > cal.get(Calendar.MONTH) + 1; i--) {
            if (i < 10)
                dateLists.add((year - 1) + "-0" + i);
            else
                dateLists.add((year - 1) + "-" + i);
        }

        dateAdapter = new DropMenuAdapter(mContext, dateLists);
        dateList.setAdapter(dateAdapter);

        //init popupViews
        final List<View> popupViews = new ArrayList<>();
        // Order here must match header: area, level, state, date.
        popupViews.add(cityLayout);
        popupViews.add(levelList);
        popupViews.add(stateList);
        popupViews.add(dateList);

        //init downMenu
        downMenu.setDropDownMenu(Arrays.asList(header), popupViews, contentView);

        //调整标签的内边距与对齐方式
        for (int i = 0; i < ((LinearLayout) downMenu.getChildAt(0)).getChildCount(); i++) {
            // Compares the exact class, so only plain TextView children of the tab strip are
            // restyled and other children are skipped.
            if (((LinearLayout) downMenu.getChildAt(0)).getChildAt(i).getClass() == TextView.class) {
                TextView tab = (TextView) ((LinearLayout) downMenu.getChildAt(0)).getChildAt(i);
                tab.setPadding(0, 3, 0, 3);
                tab.setGravity(Gravity.CENTER);
            }
        }
        // measure(0, 0) uses unspecified specs, so the measured height is the tab bar's natural
        // height even before layout.
        downMenu.measure(0, 0);

        //修改loadMoreRecyclerView边距
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the list down by the tab bar height so the rows start below the tabs instead of
        // under them.
        params.setMargins(0, downMenu.getMeasuredHeight(), 0, 0);
        loadMoreRecyclerView.setLayoutParams(params);
    }

    private void setListener() {
        // The title bar's left area closes the screen.
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A 全部 row clears the area filter, empties the city list and reloads at once. Any
                // other row only loads that province's cities and keeps the menu open for a city
                // pick.
                if (cityChooseLeftListAdapter.updata(position).equals("全部")) {
                    areaName = null;
                    downMenu.setTabText("全部");
                    cityChooseRightListAdapter.setItem(new ArrayList<>());

                    getData(true);

                    downMenu.closeMenu();
                } else {
                    String province = cityChooseLeftListAdapter.updata(position);
                    // The province name returned by updata is used as the key into the map from
                    // City.getCityMapByCityName(null).
                    cityChooseRightListAdapter.setItem(City.getCityMapByCityName(null).get(province));
                }
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city sets both the tab label and the area filter to its area name,
                // then reloads from page 1.
                City city = (City) cityChooseRightListAdapter.getItem(position);
                String cityName = city.getAreaName();// 每次选择市级之后更改headers的内容

                downMenu.setTabText(cityName);
                areaName = cityName;

                getData(true);

                downMenu.closeMenu();
            }
        });

        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stateAdapter.setCheckItem(position);
                downMenu.setTabText(stateAdapter.getItem(position).toString());

                //根据所选状态设置查询参数
                switch (stateAdapter.getItem(position).toString()) {
                    // Status text maps to the isEffect parameter: 有效 to "1", 失效 to "0", 全部 to
                    // null. There is no default, so any other text would keep the previous value.
                    case "全部":
                        isEffect = null;
                        break;
                    case "有效":
                        isEffect ="1";
                        break;
                    case "失效":
                        isEffect ="0";
                        break;
                }

                getData(true);

                downMenu.closeMenu();
            }
        });

        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelAdapter.setCheckItem(position);
                downMenu.setTabText(levelAdapter.getItem(position).toString());

                // The level text itself is sent as warnLevel unless it equals 全部, which clears the
                // filter.
                if (levelAdapter.getItem(position).toString().equals("全部")) {
                    warnLevel =null;
                } else
                    warnLevel = levelAdapter.getItem(position).toString();

                getData(true);

                downMenu.closeMenu();
            }
        });

        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dateAdapter.setCheckItem(position);
                downMenu.setTabText(dateAdapter.getItem(position).toString());

                // Month entries are sent in their yyyy-MM list form; 全部 clears the filter.
                if (dateAdapter.getItem(position).toString().equals("全部")) {
                    month=null;
                } else
                    month = dateAdapter.getItem(position).toString();

                getData(true);

                downMenu.closeMenu();
            }
        });

        // Pull-down reloads page 1 with the current filters; pull-up appends the next page.
        loadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }

            @Override
            public void onLoadMore() {
                getData(false);
            }
        });
    }


    private void initView() {
        mTitleBar = (EaseTitleBar) findViewById(R.id.EaseTitleBar);
        downMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        loadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.rv_history);

        // Sets up a vertical linear list for the history rows.
        loadMoreRecyclerView.setLinearLayout();

        mTitleBar.setLeftImageResource(R.mipmap.ic_triangle_left);
        mTitleBar.setRightImageResource(0);
    }
}
