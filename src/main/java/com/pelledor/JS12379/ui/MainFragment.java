/*
 * Builds the app's main screen: a title bar for switching between cities, today's weather and air
 * quality, a scrolling news ticker, and a map with radio buttons for the warnings of the selected
 * city. onActivityCreated builds cityList, binds the views, sets up the map, starts the weather
 * and news requests, and registers for local city broadcasts. A city change from the arrows or a
 * broadcast goes through refreshCityData, which repeats the weather, index and warning requests.
 * The warning response feeds setSelectItem and then refreshMap. refreshMap shows one warning and
 * schedules showNextWarning after SHOW_TIME, and showNextWarning calls refreshMap again, so the
 * screen keeps cycling through warningList. The cycle shares selectWarn, mapDrawUtils.oldIndex and
 * the single handler.
 */
package com.pelledor.JS12379.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.base.ClientConfig;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.db.CityDao;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.model.News;
import com.pelledor.JS12379.model.TodayWeather;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.model.WeatherIndex;
import com.pelledor.JS12379.utils.CoordinateUtils;
import com.pelledor.JS12379.utils.MapDrawUtils;
import com.pelledor.JS12379.utils.TranspositionUtil;
import com.pelledor.JS12379.view.EaseTitleBarWithArrow;
import com.pelledor.JS12379.view.LineChartView;
import com.pelledor.JS12379.view.MapContainer;
import com.sunfusheng.marqueeview.MarqueeView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	private Context mContext;
	private ImageView iv_bk, iv_locate;
	private ScrollView scrollView;
	private MarqueeView marqueeView;
	private TextView tv_warning_content, tv_warning_time, tv_warning_org, warning_count, tv_today_weather, tv_today_wind,
			tv_today_humidity, tv_today_temphl, tv_today_temp, tv_noWarning, tv_pm25, tv_air_quality;
	private ImageView iv_air_quality;
	private TextureMapView textureMapView;
	private AMap aMap;// 地图对象
	/**
	 * Camera centre used by initMap before any warning has moved the map.
	 */
	final LatLng latLngOrigin = new LatLng(32.0657237242, 118.8030670176);
	private LineChartView mixLineChartView;
	private RelativeLayout fragmentLayout, rl_map;
	private EaseTitleBarWithArrow easeTitleBarWithArrow;
	private MapContainer mapContainer;
	private HorizontalScrollView hsv_select;
	private RadioGroup warning_select;
	/**
	 * Index into warningList of the warning on screen; the locate button and showNextWarning read
	 * it.
	 */
	private int selectWarn = 0;
	/**
	 * Built by refreshCityList: index 0 is always the stored location, followed by the checked
	 * cities whose areaName differs from it, so the list is never empty.
	 */
	private List<City> cityList = new ArrayList<>();
	/**
	 * Index into cityList for the city shown; the arrows keep it between 0 and cityList.size() -
	 * 1.
	 */
	private int citySelectIndex = 0;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private MapDrawUtils mapDrawUtils;
	private List<Warning> warningList = new ArrayList<>();
	private List<Area> userAreaList = new ArrayList<>();
	private View fillView;
	/**
	 * One minute in milliseconds, the delay before showNextWarning moves to another warning.
	 */
	private static final int SHOW_TIME = 60 * 1000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity; later code casts it to MainActivity for the drawers and to
		// Activity for Glide.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager; attaching it here as
		// well would add it twice.
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// refreshCityList must run before Init, because Init reads cityList. The title bar is
		// still null at this point, so refreshCityList skips refreshCityData and no warning
		// request is made here.
		refreshCityList();
		Init();
		initMap(savedInstanceState);
		getWeather();
		getWeatherIndex();
		getNewsList();
		Listener();
		registerBroadcastReceiver();
	}

	// 初始化函数
	private void Init() {
		easeTitleBarWithArrow = (EaseTitleBarWithArrow) getView().findViewById(R.id.EaseTitleBarWithArrow);
		easeTitleBarWithArrow.setImmerseLayout(BaseActivity.getStatusBarHeight(mContext));
		easeTitleBarWithArrow.setLeftImageResource(R.mipmap.top_add);
		easeTitleBarWithArrow.setRightImageResource(R.mipmap.ic_mine_unlogin);
		// Relies on refreshCityList having filled cityList and clamped citySelectIndex into range.
		easeTitleBarWithArrow.setTitle(cityList.get(citySelectIndex).cityName);
		easeTitleBarWithArrow.setSub(cityList.get(citySelectIndex).areaName);

		iv_bk = (ImageView) getView().findViewById(R.id.iv_bk);
		// Default background, shown until the weather response loads the matching picture into
		// iv_bk.
		Glide.with((Activity) mContext).load(R.mipmap.bg_default)// 默认背景图
				.asBitmap().fitCenter().into(iv_bk);

		scrollView = (ScrollView) getView().findViewById(R.id.scrollview);// 最外层的滚动
		fragmentLayout = (RelativeLayout) getView().findViewById(R.id.rl_main_fragment);// 根布局

		marqueeView = (MarqueeView) getView().findViewById(R.id.marqueeview);
		tv_warning_content = (TextView) getView().findViewById(R.id.tv_warning_content);
		tv_warning_time = (TextView) getView().findViewById(R.id.tv_warning_time);
		tv_warning_org = (TextView) getView().findViewById(R.id.tv_warning_org);
		warning_count = (TextView) getView().findViewById(R.id.tv_count);
		tv_today_weather = (TextView) getView().findViewById(R.id.tv_today_weather);
		tv_today_wind = (TextView) getView().findViewById(R.id.tv_today_wind);
		tv_today_humidity = (TextView) getView().findViewById(R.id.tv_today_humidity);
		tv_today_temp = (TextView) getView().findViewById(R.id.tv_today_temp);
		tv_today_temphl = (TextView) getView().findViewById(R.id.tv_today_temphl);

		tv_air_quality = (TextView) getView().findViewById(R.id.tv_air_quality);
		iv_air_quality = (ImageView) getView().findViewById(R.id.iv_air_quality);
		tv_pm25 = (TextView) getView().findViewById(R.id.tv_pm25);
		tv_noWarning = (TextView) getView().findViewById(R.id.tv_noWarning);
		iv_locate = (ImageView) getView().findViewById(R.id.iv_locate);

		mixLineChartView = (LineChartView) getView().findViewById(R.id.MixLineChartView);
		hsv_select = (HorizontalScrollView) getView().findViewById(R.id.hsv_select);
		warning_select = (RadioGroup) getView().findViewById(R.id.rg_select);
		fillView = getView().findViewById(R.id.fillView);
	}

	private void initMap(Bundle savedInstanceState) {
		mapContainer = (MapContainer) getView().findViewById(R.id.MapContainer);
		// Needs scrollView, which Init has already bound, so initMap must run after Init.
		mapContainer.setScrollView(scrollView);
		textureMapView = (TextureMapView) getView().findViewById(R.id.map);
		// The texture map needs the fragment's lifecycle calls forwarded to it, beginning with
		// onCreate and the saved state.
		textureMapView.onCreate(savedInstanceState);
		rl_map = (RelativeLayout) getView().findViewById(R.id.rl_map);

		// Creates the map object and mapDrawUtils only once, so every later call draws on the same
		// AMap.
		if (aMap == null) {
			aMap = textureMapView.getMap();
			mapDrawUtils  = new MapDrawUtils(mContext,aMap);
		}

		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			// marker 对象被点击时回调的接口
			// 返回 true 则表示接口已响应事件，否则返回false
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Disables the marker's info window before returning false, which leaves the rest
				// of the click to the map's own handling.
				marker.setInfoWindowEnable(false);
				marker.hideInfoWindow();
				return false;
			}
		});

		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 标准地图
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮
		aMap.getUiSettings().setTiltGesturesEnabled(false);// 3D操作
		aMap.getUiSettings().setRotateGesturesEnabled(false);// 旋转手势
		aMap.setTrafficEnabled(false);// 交通情况
		aMap.showBuildings(false);// 3d建筑
		aMap.showMapText(true);// 地名
		aMap.setMyLocationEnabled(false);// 我的位置--定位(需要权限)
		// Moves the centre first and then the zoom, two separate camera updates; 6.5 shows a wider
		// area than the 8.5 used for a single warning.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngOrigin));// 设置中心点
		aMap.moveCamera(CameraUpdateFactory.zoomTo(6.5f));// 设置放大层级
		CoordinateUtils.cleanMap(aMap);
	}

	private void Listener() {
		// 打开右侧抽屉
		easeTitleBarWithArrow.setOnRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).openRightDrawer();
			}
		});

		// 打开左侧抽屉
		easeTitleBarWithArrow.setOnLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).openLeftDrawer();
			}
		});

		// 左切换
		easeTitleBarWithArrow.setOnTitleLeftArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first city the click does nothing, so the index never goes below 0.
				if (citySelectIndex != 0) {
					citySelectIndex--;
					refreshCityData();
				}
			}
		});

		// 右切换
		easeTitleBarWithArrow.setOnTitleRightArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the last city the click does nothing. With only one city both arrows are
				// inactive.
				if (citySelectIndex != cityList.size() - 1) {
					citySelectIndex++;
					refreshCityData();
				}
			}
		});
		// 定位到当前选中的预警
		iv_locate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the warning at selectWarn with the same 8.5 zoom as refreshMap, so
				// warningList must hold that index.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(warningList.get(selectWarn).latLng));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(8.5f));
			}
		});
	}

	private void getUserAreaList() {
		Area.getUserAreaList(getActivity(), new NetUtils.onNetCallBack() {
			@Override
			public void init() {
			}

			@Override
			public void error(int code, String msg) {
			}

			@Override
			public void finish(JSONObject jsonObject) throws JSONException {
				LogUtils.e(jsonObject.toString());
				// Replaces the whole list on success. On error the callback does nothing, so the
				// previous list stays.
				userAreaList = Area.UserArealist(getActivity(), jsonObject);
			}
		});
	}

	private void getWeather() {
		// Two requests run in a chain: current weather first, then the five-day forecast, so
		// setWeather runs once, only when both have answered.
		TodayWeather.getWeather(mContext, cityList.get(citySelectIndex).cityName, new NetUtils.onNetCallBack() {
			@Override
			public void init() {
			}

			@Override
			public void error(int code, String msg) {
				ToastUtils.showShort(code + "," + msg);
				setWeather(new TodayWeather());
			}

			@Override
			public void finish(final JSONObject jsonObject) throws JSONException {

				final TodayWeather todayWeather = TodayWeather.getWeather(mContext, jsonObject);
				LogUtils.e("getWeather  " + jsonObject.toString());

				// cityList and citySelectIndex are read again when the first answer arrives. If
				// the city changed in between, the forecast is for the new city.
				TodayWeather.getFiveDayWeather(mContext, cityList.get(citySelectIndex).cityName,
						new NetUtils.onNetCallBack() {
							@Override
							public void init() {
							}

							@Override
							public void error(int code, String msg) {
								ToastUtils.showShort(code + "," + msg);
								// Either failure fills the views from an empty TodayWeather after
								// a toast.
								setWeather(new TodayWeather());
							}

							@Override
							public void finish(JSONObject json) throws JSONException {
								// Merges the forecast into the current weather object before
								// showing it, so the chart and the text come from one object.
								setWeather(TodayWeather.getFiveWeather(todayWeather, json));

								String url = ClientConfig.BASE_PIC_URL + todayWeather.weatherImg;

								// Background pictures ending in .gif are loaded as animations and
								// all others as bitmaps; both fall back to the default background
								// while loading and on error.
								if (url.endsWith(".gif")) {
									Glide.with(mContext).load(url).asGif().placeholder(R.mipmap.bg_default)
											.error(R.mipmap.bg_default).fitCenter().into(iv_bk);
								} else {
									Glide.with(mContext).load(url).asBitmap().placeholder(R.mipmap.bg_default)
											.error(R.mipmap.bg_default).fitCenter().into(iv_bk);
								}
								LogUtils.e("getFiveDayWeather  " + json.toString());
							}
						});

			}
		});
	}

	private void getFile() {
		TodayWeather.getFiveDayWeather(mContext, cityList.get(citySelectIndex).cityName,
				new NetUtils.onNetCallBack() {
					@Override
					public void init() {
					}

					@Override
					public void error(int code, String msg) {
						// Only a failure changes the screen, by showing a toast and resetting the
						// weather views; a successful answer is ignored.
						ToastUtils.showShort(code + "," + msg);
						setWeather(new TodayWeather());
					}

					@Override
					public void finish(JSONObject object) throws JSONException {

					}
				});
	}

	private void getWeatherIndex() {
		WeatherIndex.getWeatherIndex(mContext, cityList.get(citySelectIndex).cityName, new NetUtils.onNetCallBack() {

			@Override
			public void init() {
			}

			@Override
			public void error(int code, String msg) {
				ToastUtils.showShort(code + "," + msg);
				// A failed index request also resets the weather views. A successful one only logs
				// the answer.
				setWeather(new TodayWeather());
			}

			@Override
			public void finish(JSONObject jsonObject) throws JSONException {
				LogUtils.e("getWeatherIndex  " + jsonObject.toString());
			}
		});
	}

	private void getNewsList() {
		News.getNewsList(mContext, "1", "10", new NetUtils.onNetCallBack() {
			@Override
			public void init() {
			}

			@Override
			public void error(int code, String msg) {
			}

			@Override
			public void finish(JSONObject jsonObject) throws JSONException {
				// newsList is final and captured by the click listener, so a marquee position
				// always indexes the same list its titles came from.
				final List<News> newsList = News.getNewsList(mContext, jsonObject);
				List<String> titles = new ArrayList<>();

				for (int i = 0; i < newsList.size(); i++) {
					// Titles are added in list order, so marquee position i matches newsList entry
					// i.
					titles.add(newsList.get(i).mmtitle);
				}

				marqueeView.startWithList(titles);

				marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener(){
					@Override
					public void onItemClick(int position, TextView textView) {

						// Opens the article in WebViewActivity with its content under "data" and
						// its title under "title".
						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("data", newsList.get(position).mmcontent);
						intent.putExtra("title", newsList.get(position).mmtitle);
						startActivity(intent);
					}

				});

			}
		});
	}

	private void getWarnList() {
		Warning.getWarnList(mContext, cityList.get(citySelectIndex).areaName, new NetUtils.onNetCallBack() {
			@Override
			public void init() {
			}

			@Override
			public void error(int code, String msg) {
				// A failed request is shown like an empty result: the map is hidden and the
				// no-warning text is shown.
				refreshMap(null, 0);
			}

			@Override
			public void finish(JSONObject jsonObject) throws JSONException {
				// The field is replaced so that the radio button handlers and showNextWarning read
				// the new list. setSelectItem() must run before refreshMap(), which checks the
				// radio child at index 0.
				warningList = Warning.getWarnList(mContext, jsonObject);
				// Both indexes are reset together so selectWarn and the marker drawer start from
				// the first warning.
				selectWarn = mapDrawUtils.oldIndex = 0;
				// Shows the number of warnings in the new list, including 0 when the list is
				// empty.
				warning_count.setText(warningList.size() + "");
				setSelectItem(warningList);
				refreshMap(warningList, 0);
				// Markers are added after refreshMap, the same order the radio handler and
				// showNextWarning use.
				mapDrawUtils.addWarningMarker(warningList);
			}
		});
	}

	private void setWeather(TodayWeather todayWeather) {
		tv_today_weather.setText(todayWeather.weather);

		// Only the six known air-quality levels change the icon; any other text keeps the previous
		// icon but is still shown as text.
		switch (todayWeather.aqt) {
			case "优":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_1));
				break;
			case "良":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_2));
				break;
			case "轻度污染":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_3));
				break;
			case "中度污染":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_4));
				break;
			case "重度污染":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_5));
				break;
			case "严重污染":
				iv_air_quality.setImageDrawable(getResources().getDrawable(R.mipmap.air_quality_6));
				break;
		}

		tv_air_quality.setText(todayWeather.aqt);
		tv_pm25.setText(todayWeather.pm25);

		tv_today_wind.setText(todayWeather.windName);
		tv_today_temp.setText(todayWeather.temp);
		tv_today_temphl.setText(todayWeather.dayWeatherTemp);
		tv_today_humidity.setText(todayWeather.humidity);

		// The chart receives the same object, including the forecast merged in by getFiveWeather
		// when there is one.
		mixLineChartView.setData(todayWeather);
	}

	// refresh
	private void refreshCityList() {
		// The list is rebuilt from scratch each time, so unchecked cities drop out and newly
		// checked ones appear.
		cityList.clear();
		cityList.add(BaseSharedPreferences.getInstance(mContext).getLocation());

		for (City city : CityDao.getInstance().getCityMap().values()) {
			// Cities are only compared with the location entry, so a checked city in the same area
			// as the location is not listed twice.
			if (city.isCheck && !city.areaName.equals(cityList.get(0).areaName)) {
				cityList.add(city);
			}
		}

		// Keeps the index valid after the list shrinks: with 3 cities, index 2 and one city
		// unchecked, size becomes 2, 2 > 1, and the index falls back to 0.
		if (citySelectIndex > cityList.size() - 1) {
			citySelectIndex = 0;
		}

		// Before Init the title bar does not exist, so no refresh or request is made.
		if(easeTitleBarWithArrow != null) {
			refreshCityData();
		}
	}

	private void refreshCityData() {
		easeTitleBarWithArrow.setTitle(cityList.get(citySelectIndex).cityName);
		easeTitleBarWithArrow.setSub(cityList.get(citySelectIndex).areaName);
		changeArrowImage();
		// The three requests run independently, and each updates its own part of the screen when
		// it answers.
		getWeather();
		getWeatherIndex();
		getWarnList();
	}

	/**
	 * whichWarn must be below warningList.size(). When radio buttons exist it must also be below
	 * their count. A null or empty list returns early without posting showNextWarning, so automatic
	 * switching stops until onResume().
	 */
	private void refreshMap(List<Warning> warningList, int whichWarn) {
		if (warningList == null || warningList.size() == 0) {
			rl_map.setVisibility(View.GONE);
			tv_noWarning.setVisibility(View.VISIBLE);
			// The empty state also sizes the filler view through setFillView.
			setFillView();
			return;
		}

		rl_map.setVisibility(View.VISIBLE);
		tv_noWarning.setVisibility(View.GONE);
		// Scrolls to the top before and after checking the radio button, so checking the button
		// cannot leave the page scrolled away from the map.
		scrollView.fullScroll(ScrollView.FOCUS_UP);// 最外层的滚动回到顶部

		if (warning_select.getChildCount() > 0) {
			// Checks the button by the id RadioGroup gave it, so whichWarn has to index an
			// existing child.
			warning_select.check(warning_select.getChildAt(whichWarn).getId());
		}

		scrollView.fullScroll(ScrollView.FOCUS_UP);// 最外层的滚动回到顶部
		tv_warning_content.setText(warningList.get(whichWarn).sendcontent);
		tv_warning_time.setText(warningList.get(whichWarn).sendtime);
		tv_warning_org.setText(warningList.get(whichWarn).orgname);

		CoordinateUtils.cleanMap(aMap);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(warningList.get(whichWarn).latLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(8.5f));

		DistrictSearch districtSearch = new DistrictSearch(mContext);
		DistrictSearchQuery query = new DistrictSearchQuery();
		warningList.get(whichWarn).areaname.split(",");
		// The boundary search is keyed by the selected city's name, not by the warning's area
		// names.
		query.setKeywords(cityList.get(citySelectIndex).cityName);
		query.setShowBoundary(true);
		districtSearch.setQuery(query);
		districtSearch.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
			@Override
			public void onDistrictSearched(DistrictResult districtResult) {
				// Only the first district in the result is drawn. No district (the search failed,
				// e.g. offline) or no boundary data means nothing is added.
				if (districtResult.getDistrict().isEmpty()) {
					return;
				}
				String[] boundaries = districtResult.getDistrict().get(0).districtBoundary();
				if (boundaries == null || boundaries.length == 0) {
					return;
				}
				for (String boundary : boundaries) {
					// 区域边界经纬度集合
					List<LatLng> polygon = TranspositionUtil.parseLatLngData(boundary);
					// Each boundary string becomes one closed outline, drawn as a 6-pixel blue
					// polyline.
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.addAll(polygon);

					polylineOptions.width(6).color(Color.BLUE);
					aMap.addPolyline(polylineOptions);

				}
			}
		});
		districtSearch.searchDistrictAsyn();

		// Removing before posting leaves at most one pending showNextWarning. The countdown restarts
		// after every refresh, including a manual selection.
		handler.removeCallbacks(showNextWarning);
		handler.postDelayed(showNextWarning,SHOW_TIME);
	}

	private void changeArrowImage() {
		// Arrow images with the _u suffix mark an end of the list. With one city both arrows get
		// them.
		if (citySelectIndex == 0) {
			easeTitleBarWithArrow.setTitleLeftArrowImageResource(R.mipmap.arrow_left_u);
		} else {
			easeTitleBarWithArrow.setTitleLeftArrowImageResource(R.mipmap.arrow_left);
		}
		if (citySelectIndex == cityList.size() - 1) {
			easeTitleBarWithArrow.setTitleRightArrowImageResource(R.mipmap.arrow_right_u);
		} else {
			easeTitleBarWithArrow.setTitleRightArrowImageResource(R.mipmap.arrow_right);
		}

	}

	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("city_update");
		intentFilter.addAction("city_change");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// city_update rebuilds the list and keeps the current index, which refreshCityList
				// clamps when it falls out of range.
				if (intent.getAction().equals("city_update")) {
					refreshCityList();
				} else if (intent.getAction().equals("city_change")) {
					// city_change takes the new index from the "index" extra and keeps the current
					// one if the extra is missing.
					citySelectIndex = intent.getIntExtra("index", citySelectIndex);
					refreshCityList();
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver() {
		if (broadcastReceiver != null && broadcastManager != null) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-empty stored user id shows the signed-in icon.
		if (BaseSharedPreferences.getInstance(mContext).getUserId().length() != 0) {
			easeTitleBarWithArrow.setRightImageResource(R.mipmap.ic_mine_login);
		} else {
			easeTitleBarWithArrow.setRightImageResource(R.mipmap.ic_mine_unlogin);
		}

		// Restarts the countdown on every resume, which also restarts the cycle after refreshMap
		// stopped it for an empty list.
		handler.removeCallbacks(showNextWarning);
		handler.postDelayed(showNextWarning,SHOW_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here. The timer is removed here as well as in onPause and
		// onDestroyView, because showNextWarning touches views and the map.
		unregisterBroadcastReceiver();
		handler.removeCallbacks(showNextWarning);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the cycle while the screen is not visible. onResume posts it again.
		handler.removeCallbacks(showNextWarning);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(showNextWarning);
	}

	private void setSelectItem(List<Warning> warningList){
		// Removes the previous buttons so the children match the new list index for index.
		warning_select.removeAllViews();
		// Sizes are raw pixels: each button is 105 square with a 75-pixel icon, 15 pixels of top
		// padding and 3 on the other sides.
		int height = 105;
		int width = 105;
		int iconSize = 75;
		int top = 15;
		int pad = 3;

		for (int i = 0; i < warningList.size(); i++) {
			RadioButton radioButton = new RadioButton(mContext);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width , height );
			Drawable background= getResources().getDrawable(R.drawable.btn_main_warning);
			background.setBounds(0, 0,width , height );
			radioButton.setBackground(background);
			radioButton.setPadding(pad, top, pad, pad);
			radioButton.setLayoutParams(layoutParams);
			// A null button drawable hides the radio circle, so only the background and the icon
			// show.
			radioButton.setButtonDrawable(null);
			warning_select.addView(radioButton);

			final int finalI = i;
			// Read after addView, because RadioGroup gives an id to a child added without one.
			// Both refreshMap's check and the icon callback rely on it.
			int buttonID = radioButton.getId();

			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					refreshMap(MainFragment.this.warningList, finalI);
					mapDrawUtils.addWarningMarker(MainFragment.this.warningList);
					// Recorded so the locate button and showNextWarning continue from the warning the
					// user picked.
					selectWarn = mapDrawUtils.oldIndex = finalI;
				}
			});

			// 在后台线程下载预警图标，完成后回到主线程设置到对应按钮上
			new Thread(new Runnable() {
				@Override
				public void run() {
					Drawable icon = null;
					// Each button downloads its icon on its own thread. Any failure is printed and
					// leaves icon null.
					try (InputStream in = new URL(warningList.get(finalI).imgname).openStream()) {
						icon = Drawable.createFromStream(in, "image.jpg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An answer that is no image decodes to null, as a failure leaves it.
					if (icon == null) icon = getResources().getDrawable(R.mipmap.ic_launcher);

					// The bounds are required because setCompoundDrawables draws at the drawable's
					// bounds and does not size it.
					icon.setBounds(0, 0, iconSize, iconSize);
					final Drawable finalIcon = icon;
					// Views may only be changed on the handler's thread, so the icon is posted
					// back rather than set here.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the buttons were rebuilt for a new list, the child at this index
							// has another id, so a late icon from the old list is dropped instead
							// of landing on the wrong button.
							if (finalI < warning_select.getChildCount()) {
								RadioButton child = (RadioButton) warning_select.getChildAt(finalI);

								if (child.getId() == buttonID) {
									child.setCompoundDrawables(null, finalIcon, null, null);
								}
							}

						}
					});
				}
			}).start();
		}
	}

	/**
	 * Adapter for a grid of weather indices. setText replaces the list and redraws, and each cell
	 * shows an index's image, title and zs.
	 */
	private class GridAdapter extends BaseAdapter {
		TodayWeather todayWeather;
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		List<WeatherIndex> weatherIndices = new ArrayList<>();
		private Context context;
		private LayoutInflater inflater;

		public GridAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);

		}

		public void setText(List<WeatherIndex> weatherIndices) {
			this.weatherIndices = weatherIndices;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return weatherIndices.size();
		}

		/**
		 * getItem returns the position itself, not the WeatherIndex object.
		 */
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
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_main_item, parent, false);
				vh = new ViewHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.img);
				vh.text = (TextView) convertView.findViewById(R.id.text);
				vh.text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Every position ends with its title and zs set, because the two lines after the
			// branches set them for all; the branches only differ in setting them once more.
			if (weatherIndices.size() != 0) {
				if (position == 0) {
					Glide.with(context).load(weatherIndices.get(position).img).into(vh.image);
					vh.text.setText(weatherIndices.get(position).title);
					vh.text2.setText(weatherIndices.get(position).zs);

				} else if (position == 3) {
					Glide.with(context).load(weatherIndices.get(position).img).into(vh.image);
					vh.text.setText(weatherIndices.get(position).title);
					vh.text2.setText(weatherIndices.get(position).zs);
				} else {
					Glide.with(context).load(weatherIndices.get(position).img).into(vh.image);
				}
				vh.text.setText(weatherIndices.get(position).title);
				vh.text2.setText(weatherIndices.get(position).zs);
			}

			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Blocking descendant focus keeps child views from taking clicks meant for the grid
			// cell.
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public TextView text, text2;
		}
	}

	private void setFillView(){
		// Measured heights are 0 until the first layout pass, so before then the computed height
		// is not positive and nothing changes.
		int rootHeight = fragmentLayout.getMeasuredHeight();
		int scrollHeight = scrollView.getMeasuredHeight();
		int titleBarHeight = easeTitleBarWithArrow.getMeasuredHeight();
		int fillHeight = fillView.getMeasuredHeight();

		Log.d("getHeight",rootHeight+","+ (titleBarHeight+scrollHeight)+","+fillHeight);

		// Only sizes the filler while it still has height 0, so later calls leave it as set.
		if(fillHeight == 0){
			// The filler takes the space between the root and the scroll view, minus the bottom
			// bar: root 1920 and scroll 1500 give 420, and a 150-pixel bar leaves 270.
			int height =rootHeight-scrollHeight;

			if(height>0){
				// Width 0 with LinearLayout parameters; only the height is computed.
				LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(0,
						(int)(height-mContext.getResources().getDimension(R.dimen.bottom_bar_height)));

				fillView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It runs showNextWarning and
	 * the posted icon updates.
	 */
	private Handler handler = new Handler();
	Runnable showNextWarning = new Runnable() {
		public void run() {
			// Moves on to the index returned by changeImageViewSize only while no marker info
			// window is open; an open one keeps the current warning.
			if (mapDrawUtils.oldMarker == null || !mapDrawUtils.oldMarker.isInfoWindowShown()) {
				selectWarn = mapDrawUtils.changeImageViewSize();
			}else{
				// When the list is non-empty, refreshMap below removes this post and posts again,
				// so one run stays pending. With an empty list refreshMap returns early and this
				// post is the one left.
				handler.postDelayed(showNextWarning, SHOW_TIME);
			}
			// Redraws the warning and reschedules, so the cycle repeats every SHOW_TIME until a
			// lifecycle callback removes it.
			refreshMap(warningList, selectWarn);
			mapDrawUtils.addWarningMarker(warningList);
		}
	};

}
