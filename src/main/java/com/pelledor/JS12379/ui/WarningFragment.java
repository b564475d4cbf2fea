/*
 * Shows the current warnings on a map, with counts per administrative level and filters by region,
 * warning level and search text. onActivityCreated binds the views, sets up the map and starts
 * three asynchronous requests: the area list (which builds the drop-down menus), the current
 * warnings (markers, boundary and counts) and the total counts (which overwrite the count labels).
 * warningList, filled by the current-warning request, is read again by setTotal, selectWarning and
 * onResume. The filter fields warnLevel, regionCity and the search text are read by
 * getWarnListBySort, and the boundary polyline is kept in cacheLine after the first district
 * search so later redraws need no network.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.CityChooseLeftListAdapter;
import com.pelledor.JS12379.adapter.CityChooseRightListAdapter;
import com.pelledor.JS12379.adapter.DropMenuAdapter;
import com.pelledor.JS12379.adapter.WarnTitleListAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.utils.CoordinateUtils;
import com.pelledor.JS12379.utils.MapDrawUtils;
import com.pelledor.JS12379.utils.TranspositionUtil;
import com.pelledor.JS12379.view.EaseTitleBar;
import com.yyydjk.library.DropDownMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three count tabs and the overlay views wired in
 * initWarnList; its map click and touch callbacks return the top bar to count mode.
 */
public class WarningFragment extends Fragment implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMapTouchListener {
    /************************************** 成员变量 ***************************************/
    private Context mContext;
    private EaseTitleBar easeTitleBar;
    private TextureMapView mMapView;
    private AMap aMap;
    private View ll_search, ll_count;
    private EditText et_search;
    private ImageView iv_refresh, iv_notification, iv_history, iv_list, iv_locate;
    private TextView tvNodata, tv_count_province, tv_count_city, tv_count_county;
    ListView listView;
    WarnTitleListAdapter adapter;
    /**
     * Camera centre used on start-up and by the locate button, always paired with a zoom to
     * minZoom.
     */
    final LatLng latLngOrigin = new LatLng(32.80574, 119.39941);
    /**
     * Replaced whole by each successful getWarnList response; it starts empty, so an onResume
     * before the first response draws no markers.
     */
    private List<Warning> warningList = new ArrayList<>();
    private MapDrawUtils mapDrawUtils;
    private DropDownMenu dropDownMenu;
    private String warnLevel = "";//预警等级
    private int effectKind = -1;
    private String regionCity = "";/**城市选择*/
    /**
     * Boundary strings of the searched district, each followed by "#"; an empty value means the
     * district search has not yet succeeded, and drawProviceLine then queries again.
     */
    String cacheLine = "";
    private DropMenuAdapter levelAdapter;//预警等级
    private DropMenuAdapter regionAdapter;//行政区划
    private DropMenuAdapter kindAdapter;//灾种类型
    ListView leftList, rightList;
    private CityChooseLeftListAdapter cityChooseLeftListAdapter;/** 城市选择  */
    private CityChooseRightListAdapter cityChooseRightListAdapter;
    private View contentView;
    private LinearLayout topOverlay;
    /*****************************************************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later cast to MainActivity by the title bar's right button, so the host activity must be
        // a MainActivity.
        mContext = getActivity();
    }

    /****************************************** 生命周期 ********************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_warning, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init must run first because initMap and Listener use the views it binds, and Listener
        // also needs mMapView from initMap; the three requests that follow only start network
        // calls, and their callbacks run after this method returns.
        Init();
        initMap(savedInstanceState);
        getFileAreaList();
        getWarnList();
        getTotalWarnNumList();
        Listener();
        initWarnList(getView());
    }

    private void initWarnList(View view) {
        // Runs last, so adapter stays null until here; showWarningList uses it only on a tab
        // click, which comes after this wiring.
        listView = (ListView) view.findViewById(R.id.ii_count_listview);
        adapter = new WarnTitleListAdapter(getActivity());
        listView.setAdapter(adapter);
        getView().findViewById(R.id.ll_tab_county).setOnClickListener(this);
        getView().findViewById(R.id.ll_tab_city).setOnClickListener(this);
        getView().findViewById(R.id.ll_tab_province).setOnClickListener(this);
        getView().findViewById(R.id.ii_count_nulllayout1).setOnClickListener(this);
        getView().findViewById(R.id.ii_count_nulllayout2).setOnClickListener(this);
        getView().findViewById(R.id.lll).setOnClickListener(this);
    }

    private void showWarningList(int admin) {
        // 1, 2 and 3 pick the title lists that setTotal fills; any other code keeps the adapter's
        // previous data but still shows the panel.
        if (admin == 1) adapter.setData(provinceList);
        else if (admin == 2) adapter.setData(citysList);
        else if (admin == 3) adapter.setData(countyList);
        adapter.notifyDataSetChanged();
        getView().findViewById(R.id.ll_count_listviewlayout).setVisibility(View.VISIBLE);
    }

    private void hideWarningList() {
        getView().findViewById(R.id.ll_count_listviewlayout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each tab click shows its title list; every other registered view (the two empty layouts
        // and the top overlay) falls through and hides the list.
        boolean hide = true;
        switch (v.getId()) {
            case R.id.ll_tab_city:
                showWarningList(2);
                // A fresh list each time, so only the warnings matching this code are drawn.
                selectWarning(new ArrayList<Warning>(), "2");
                hide = false;
                break;
            case R.id.ll_tab_county:
                showWarningList(3);
                // Only an exact "3" matches here, so warnings with administration "4", which
                // setTotal counts and lists as county, are not drawn by this tab.
                selectWarning(new ArrayList<Warning>(), "3");
                hide = false;
                break;
            case R.id.ll_tab_province:
                showWarningList(1);
                selectWarning(new ArrayList<Warning>(), "1");
                hide = false;
                break;
            case R.id.lll://点击屏幕顶部区域
                // Leaves search mode the same way toggleSearchLayout's else branch does; the title
                // list is hidden afterwards because hide stays true.
                ll_count.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                topOverlay.setVisibility(View.GONE);
                break;
        }
        if (hide) hideWarningList();
    }

    private void Init() {
        // Every lookup goes through getView, which is only non-null after onCreateView has
        // returned the inflated layout.
        easeTitleBar = (EaseTitleBar) getView().findViewById(R.id.EaseTitleBar);
        // Pads the title bar by the status bar height so it sits below an immersive status bar.
        easeTitleBar.setImmerseLayout(BaseActivity.getStatusBarHeight(mContext));
        easeTitleBar.setLeftImageResource(R.mipmap.ic_search);
        easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
        ll_count = getView().findViewById(R.id.ll_count);
        topOverlay = (LinearLayout) getView().findViewById(R.id.lll);
        ll_search = getView().findViewById(R.id.ll_search);
        et_search = (EditText) getView().findViewById(R.id.et_search);
        dropDownMenu = (DropDownMenu) getView().findViewById(R.id.dropdownmenu);
        tv_count_province = (TextView) getView().findViewById(R.id.tv_count_province);
        tv_count_city = (TextView) getView().findViewById(R.id.tv_count_city);
        tv_count_county = (TextView) getView().findViewById(R.id.tv_count_county);
        iv_refresh = (ImageView) getView().findViewById(R.id.iv_refresh);
        iv_list = (ImageView) getView().findViewById(R.id.iv_list);
        iv_locate = (ImageView) getView().findViewById(R.id.iv_locate);
        iv_history = (ImageView) getView().findViewById(R.id.iv_history);
        iv_notification = (ImageView) getView().findViewById(R.id.iv_notification);
        tvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        // 拦截列表区域的点击，避免穿透
        getView().findViewById(R.id.ll_count_listviewlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (TextureMapView) getView().findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is called; the
        // later lifecycle overrides forward onResume, onPause, onSaveInstanceState and onDestroy
        // for the same reason.
        mMapView.onCreate(savedInstanceState);
        // Keeps an existing map and MapDrawUtils if this runs again, so markers keep going to the
        // same drawing helper.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mapDrawUtils = new MapDrawUtils(mContext, aMap);
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//关闭倾斜手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);//关闭旋转手势
        aMap.setTrafficEnabled(false);
        aMap.showBuildings(false);//室内三维地图
        aMap.showMapText(true);
        aMap.setMyLocationEnabled(false);

        // Centres first and then zooms; minZoom is set at field initialisation (6.8), so it
        // already holds its value here even though it is declared at the end of the class.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngOrigin));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(minZoom));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LogUtils.e(cameraPosition.zoom);
                // Fires repeatedly while the camera moves, so zooming out below minZoom snaps
                // straight back; the map can never show less detail than the starting view.
                if (cameraPosition.zoom < minZoom) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(minZoom));
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });

    }

    /**
     * Builds two popup panels whose order matches headers: index 0 is the region chooser, index 1
     * the level list. The region chooser filters at once through getWarnListBySort; the level list
     * only records warnLevel for the next filtered request.
     */
    private void initDropView(final List<String> list) {

        final ArrayList<String> headers = new ArrayList<>();
        final List<String> kinds = new ArrayList<>();
        final List<String> levels = new ArrayList<>();
        final List<View> popupViews = new ArrayList<>();
        headers.add(getString(R.string.warn_region));
        headers.add(getString(R.string.warn_level));
        levels.add(getString(R.string.all));
        levels.add(getString(R.string.level_high));
        levels.add(getString(R.string.level_mid));
        levels.add(getString(R.string.level_low));
        levels.add(getString(R.string.level_blue));
        levels.add(getString(R.string.level_colligate));

        // Reuses the city chooser layout with its own title bar hidden, so only the two lists
        // appear inside the drop-down.
        final RelativeLayout cityLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_citychoose, null);
        cityLayout.findViewById(R.id.EaseTitleBar).setVisibility(View.GONE);
        leftList = (ListView) cityLayout.findViewById(R.id.left_list);
        rightList = (ListView) cityLayout.findViewById(R.id.right_list);
        // The left adapter gets the province-to-cities map; the right list starts empty until a
        // province is picked.
        cityChooseLeftListAdapter = new CityChooseLeftListAdapter(mContext, City.getCityMapByCityName(null));
        cityChooseRightListAdapter = new CityChooseRightListAdapter(mContext);
        cityChooseRightListAdapter.setItem(new ArrayList<City>());

        leftList.setAdapter(cityChooseLeftListAdapter);
        rightList.setAdapter(cityChooseRightListAdapter);

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking "全部" drops the region filter (regionCity becomes null, not ""), empties
                // the right list, runs the filtered request and closes the menu without a city
                // choice.
                if (cityChooseLeftListAdapter.updata(position).equals("全部")) {
                    regionCity = null;
                    cityChooseRightListAdapter.setItem(new ArrayList<City>());
                    dropDownMenu.setTabText("全部");
                    getWarnListBySort();
                    dropDownMenu.closeMenu();
                    return;
                }
                String province = cityChooseLeftListAdapter.updata(position);
                // The map is looked up again with the province name; for example, choosing a
                // province row fills the right list with that province's City entries, and nothing
                // is filtered until a city is tapped.
                List<City> cities = City.getCityMapByCityName(null).get(province);
                cityChooseRightListAdapter.setItem(cities);
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped city's area name becomes both the tab label and regionCity before the
                // filtered request runs.
                String areaName = ((City) cityChooseRightListAdapter.getItem(position)).getAreaName();
                dropDownMenu.setTabText(areaName);
                regionCity = areaName;
                getWarnListBySort();
                dropDownMenu.closeMenu();
            }
        });
        // Called after both adapters and listeners are set, so the left list is filled only once
        // everything it drives exists.
        cityChooseLeftListAdapter.addAll();
        popupViews.add(cityLayout);


        ListView levelView = new ListView(getContext());
        levelView.setDividerHeight(0);
        levelAdapter = new DropMenuAdapter(getContext(), levels);
        levelView.setAdapter(levelAdapter);
        levelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelAdapter.setCheckItem(position);
                // Position 0 means no level filter, so the tab shows the header text rather than
                // the word for all.
                dropDownMenu.setTabText(position == 0 ? headers.get(1) : levels.get(position));
                dropDownMenu.closeMenu();
                // The position maps to the level string sent as warnLevel: for example, position 2
                // gives "橙色" and the tab shows levels.get(2); position 0 or any other value clears
                // it to "".
                if (position == 1) warnLevel = "红色";
                else if (position == 2) warnLevel = "橙色";
                else if (position == 3) warnLevel = "黄色";
                else if (position == 4) warnLevel = "蓝色";
                else if (position == 5) warnLevel = "综合";
                else warnLevel = "";

            }
        });
        popupViews.add(levelView);


        // setDropDownMenu runs only on the first call; if this method runs again, the menu keeps
        // the panels it was given first.
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, null);
            dropDownMenu.setDropDownMenu(headers, popupViews, contentView);
        }
    }

    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<String> citysList = new ArrayList<>();
    private ArrayList<String> countyList = new ArrayList<>();

    public void getFileAreaList() {
        // Errors are ignored, so without a successful area response the drop-down menus are never
        // built.
        Area.getFileAreaList(mContext, new NetUtils.onNetCallBack() {

            @Override
            public void init() {
            }

            @Override
            public void error(int code, String msg) {
            }

            @Override
            public void finish(JSONObject result) throws JSONException {
                LogUtils.e(result.toString());
                // The parsed area list is handed to initDropView, which builds the region panel
                // from the City data instead.
                List<String> list = Area.Citylist(mContext, result);
                initDropView(list);
            }
        });
    }

    public void getWarnList() {
        // Passes null where getWarnListBySort passes the search text, level and region, so this
        // fetches every current warning.
        Warning.getCurWarn(mContext, null, new NetUtils.onNetCallBack() {

            @Override
            public void init() {
            }

            @Override
            public void error(int code, String msg) {
                // On failure the map is cleared and only the boundary is redrawn; warningList and
                // the counts keep their earlier values.
                CoordinateUtils.cleanMap(aMap);
                drawProviceLine();
                LogUtils.e(msg);
                ToastUtils.showLong(msg);
            }

            @Override
            public void finish(JSONObject result) throws JSONException {
                LogUtils.e(result.toString());
                // warningList is swapped for the new list before the markers and counts are
                // derived from it, so later tab clicks and onResume use this response.
                warningList = Warning.getWarnList(mContext, result);
                mapDrawUtils.addWarningMarker(warningList);
                drawProviceLine();


                setTotal();
            }
        });
    }

    int provinceNum = 0;
    int cityNum = 0;
    int areaNum = 0;
    int townNum = 0;

    /**
     * Recomputes the three counts and title lists from warningList, clearing them first so a
     * refresh never adds to old values.
     */
    private void setTotal() {
        provinceNum = 0;
        cityNum = 0;
        areaNum = 0;
        provinceList.clear();
        citysList.clear();
        countyList.clear();
        for (int i = 0; i < warningList.size(); i++) {
            // Codes "1" and "2" go to province and city; "3" and "4" both count as county; any
            // other code is left out of every total.
            if ("1".equals(warningList.get(i).administration)) { provinceNum++; provinceList.add(warningList.get(i).title); }
            else if ("2".equals(warningList.get(i).administration)) { cityNum++; citysList.add(warningList.get(i).title); }
            else if ("3".equals(warningList.get(i).administration) || "4".equals(warningList.get(i).administration))
                { areaNum++; countyList.add(warningList.get(i).title); }
        }
        tv_count_province.setText(String.valueOf(provinceNum));
        tv_count_city.setText(String.valueOf(cityNum));
        tv_count_county.setText(String.valueOf(areaNum));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        // The no-warning text, prefixed with today's date in that pattern, is always set but only
        // shown when all three counts are zero.
        tvNodata.setText(sdf.format(date) + "无生效预警");
        // With no warnings the count bar becomes INVISIBLE rather than GONE, so it keeps its space
        // while the message shows.
        if (provinceNum == 0 & cityNum == 0 & areaNum == 0) {
            ll_count.setVisibility(View.INVISIBLE);
            tvNodata.setVisibility(View.VISIBLE);
        } else {
            ll_count.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        }
    }

    private void getWarnListBySort() {
        // Reads the search box, warnLevel and regionCity at call time, so a level picked earlier
        // applies here too.
        Warning.getWarnListBySort(mContext, et_search.getText().toString(), warnLevel, regionCity, new NetUtils.onNetCallBack() {

            @Override
            public void init() {
            }

            @Override
            public void error(int code, String msg) {
                CoordinateUtils.cleanMap(aMap);
                drawProviceLine();
            }

            @Override
            public void finish(JSONObject result) throws JSONException {
                // Only the markers change; warningList, the counts and the title lists still
                // reflect the unfiltered getWarnList result.
                List<Warning> sortedList = Warning.getWarnList(mContext, result);
                mapDrawUtils.addWarningMarker(sortedList);
                drawProviceLine();
            }
        });
    }

    private void getTotalWarnNumList() {
        // Errors are ignored, leaving the counts computed by setTotal.
        Warning.getTotalWarnNumList(mContext, new NetUtils.onNetCallBack() {

            @Override
            public void init() {
            }

            @Override
            public void error(int code, String msg) {
            }

            @Override
            public void finish(JSONObject result) throws JSONException {
                Warning warning = Warning.getTotalWarnNumList(mContext, result);
                setTotalWarnNumList(warning);
            }
        });
    }

    /**
     * Overwrites a count label only with a non-empty string, so for example a response with
     * province "5" and empty city keeps the city count from setTotal; whichever of this and
     * setTotal finishes last sets the shown values.
     */
    private void setTotalWarnNumList(Warning warning) {
        if (warning != null) {
            if (warning.province.length() != 0) tv_count_province.setText(warning.province);
            if (warning.city.length() != 0) tv_count_city.setText(warning.city);
            if (warning.county.length() != 0) tv_count_county.setText(warning.county);
        }
    }

    /**
     * Switches between the count bar and the search bar; topOverlay is visible only in search
     * mode.
     */
    private void toggleSearchLayout() {
        if (ll_count.getVisibility() == View.VISIBLE) {
            ll_count.setVisibility(View.GONE);
            ll_search.setVisibility(View.VISIBLE);
            topOverlay.setVisibility(View.VISIBLE);
        } else {
            ll_count.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.GONE);
            topOverlay.setVisibility(View.GONE);
        }
    }

    private void Listener() {
        // Right button opens the drawer through MainActivity; the left button toggles between the
        // count bar and the search bar.
        easeTitleBar.setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openRightDrawer();
            }
        });
        easeTitleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchLayout();
            }
        });
        // Tapping the map view returns the top area to count mode, like the overlay tap in onClick
        // but without hiding the overlay.
        mMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_count.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
            }
        });

        //刷新预警
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads all warnings, the filtered markers and the totals; the two marker
                // requests race, so the one answered last decides what the map shows.
                getWarnList();
                getWarnListBySort();
                getTotalWarnNumList();
            }
        });

        //搜索预警
        getView().findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the filtered request with the current text in et_search together with
                // warnLevel and regionCity.
                getWarnListBySort();
            }
        });

        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图回到初始位置和缩放级别
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngOrigin));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(minZoom));
            }
        });
        iv_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WarnListActivity.class));
            }
        });
        iv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, NotificationActivity.class));
            }
        });
        iv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, HistoryActivity.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because onDestroy can follow without onActivityCreated having assigned the
        // map view.
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Relies on mapDrawUtils from initMap, which onActivityCreated runs before the first
        // onResume; the markers and the boundary are drawn again from the last warningList.
        mapDrawUtils.addWarningMarker(warningList);
        drawProviceLine();
        // An empty stored user id counts as logged out and selects the logged-out icon.
        if (BaseSharedPreferences.getInstance(mContext).getUserId().length() != 0)
            easeTitleBar.setRightImageResource(R.mipmap.ic_mine_login);
        else easeTitleBar.setRightImageResource(R.mipmap.ic_mine_unlogin);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Any map tap leaves search mode by showing the count bar and hiding the search bar.
        ll_count.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        ll_count.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
        // Logs the map's maximum zoom level on every touch event.
        LogUtils.e("" + mMapView.getMap().getMaxZoomLevel());
    }

    /**
     * Draws the district boundary as blue polylines of width 6, from cacheLine when it is filled,
     * otherwise by an asynchronous district search that fills the cache and draws as results
     * arrive.
     */
    private void drawProviceLine() {
        if (!cacheLine.equals("")) {
            // For example, boundaries "a" and "b" are stored as "a#b#"; String.split drops the
            // trailing empty piece, giving ["a","b"], one polyline each.
            String[] split = cacheLine.split("#");
            for (String s : split) {
                List<LatLng> points = TranspositionUtil.parseLatLngData(s);
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(points);
                polylineOptions.width(6).color(Color.BLUE);
                aMap.addPolyline(polylineOptions);
            }
            // Returning here keeps the cached path from starting another district search.
            return;
        }
        //通过DistrictSearch对象设置查询参数
        DistrictSearch search = new DistrictSearch(mContext);
        // Asks for the district named "江苏省" with its boundary included; the result arrives in the
        // listener below.
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords("江苏省");//设置区域名称
        query.setShowBoundary(true);//是否返回边界值
        //设置查询参数
        search.setQuery(query);
        //设置查询回调
        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            //查询回调函数
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // Only the first district the search returns is used; none (the search failed,
                // e.g. offline) draws nothing.
                if (districtResult.getDistrict().isEmpty())
                    return;
                DistrictItem districtItem = districtResult.getDistrict().get(0);
                // Each string in the boundary array is one ring of points, turned into its own
                // polyline.
                String[] polyline = districtItem.districtBoundary();
                if (polyline == null || polyline.length == 0)
                    return;

                for (String s : polyline) {
                    // Appends each ring to the cache before drawing it, so later calls redraw from
                    // cacheLine without a search.
                    cacheLine += s + "#";
                    List<LatLng> points = TranspositionUtil.parseLatLngData(s);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(points);
                    polylineOptions.width(6).color(Color.BLUE);
                    aMap.addPolyline(polylineOptions);
                }

            }
        });
        //执行查询操作
        search.searchDistrictAsyn();
    }

    /**
     * Copies each warning whose administration equals the given code exactly into list, field by
     * field. latLng is shared with the source object, not duplicated. The matching warnings are then
     * drawn with the border.
     */
    private void selectWarning(List<Warning> list, String administration) {
        for (int i = 0; i < warningList.size(); i++) {
            // A new Warning is made each pass but kept only when the administration code matches;
            // the fields copied are the ones listed below.
            Warning warning = new Warning();
            if (administration.equals(warningList.get(i).administration)) {
                warning.administration = warningList.get(i).administration;
                warning.areaname = warningList.get(i).areaname;
                warning.sendcontent = warningList.get(i).sendcontent;
                warning.disastername = warningList.get(i).disastername;
                warning.orgname = warningList.get(i).orgname;
                warning.imgname = warningList.get(i).imgname;
                warning.levelcode = warningList.get(i).levelcode;
                warning.levelname = warningList.get(i).levelname;
                warning.sendtime = warningList.get(i).sendtime;
                warning.title = warningList.get(i).title;
                warning.iseffect = warningList.get(i).iseffect;
                warning.latLng = warningList.get(i).latLng;
                warning.keyId = warningList.get(i).keyId;
                list.add(warning);
            }
        }
        // Draws only the matching warnings, then the boundary over them.
        mapDrawUtils.addWarningMarker(list);
        drawProviceLine();
    }

    /**
     * Lowest zoom allowed: used for the starting view and the locate button, and enforced by the
     * camera listener in initMap.
     */
    float minZoom = 6.8f;
}
