/*
 * Hosts the app's main screen: five tab fragments in a non-swiping pager with a bottom bar, and a
 * locked drawer that holds followed cities and account settings. onCreate runs Init, Listener, the
 * area fetch, a one-shot AMap location, a silent version check and the download receiver, in that
 * order, because the listeners and the network callbacks use the views and the adapter that Init
 * creates. Each location fix is saved to shared preferences and announced with a local
 * "city_update" broadcast. It then rebuilds cityList, which feeds the warning-count request whose
 * results go to the drawer adapter. isRefreshCityList links the city chooser to onResume, which
 * also redraws the account rows from the stored user id every time the screen returns.
 */
package com.pelledor.JS12379.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.FragmentTabAdapter;
import com.pelledor.JS12379.adapter.MainActivityLeftAdapter;
import com.pelledor.JS12379.base.BaseActivity;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.base.PermissionProxyActivity;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.db.CityDao;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.utils.CoordinateUtils;
import com.pelledor.JS12379.utils.UpdateService;
import com.pelledor.JS12379.view.BottomNavigation;
import com.pelledor.JS12379.view.EaseDialog;
import com.pelledor.JS12379.view.NoScrollViewPager;
import com.pelledor.JS12379.view.ShareDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private BottomNavigation bottomNavigation;
    private NoScrollViewPager noScrollViewPager;
    private FragmentTabAdapter fragmentTabAdapter;
    /**
     * Fixes the tab order by position: main, warning, popular science, interaction, news. Init
     * fills it once.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private ListView leftListView;

    private DrawerLayout drawerLayout;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    MainFragment mainFragment;
    WarningFragment warningFragment;
    PopularScienceFragment popularScienceFragment;
    InteractionFragment interactionFragment;
    NewsFragment newsFragment;
    private TextView tv_login;
    private LinearLayout set_reset_pwd;
    private TextView leftListEdit;
    private LinearLayout tv_logout;
    private LinearLayout tvFeedback;
    private LinearLayout set_share;
    private View lineLogout;
    private View lineResetPwd;
    private View lineFeedback;
    private TextView tvVersion;
    /**
     * Built each time the user accepts an update dialog, carrying the download URL and icon id to
     * UpdateService.
     */
    private Intent service;
    /**
     * Rebuilt by refreshCityList with the located city at index 0, followed by the checked cities.
     * getWarnNum reads it to build its request.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * Replaced in Init by the saved location, then changed in place by the location listener and
     * saved back after each fix.
     */
    private City locationCity = new City();
    /**
     * Set before the city chooser opens. onResume clears it and rebuilds the list once, so only a
     * return from that chooser triggers the rebuild.
     */
    private boolean isRefreshCityList = false;
    /**
     * Time in milliseconds of the back press that last showed the exit hint. Zero makes the first
     * press always show the hint.
     */
    private long exitTime = 0;

    /**
     * Replaced by each successful getUserAreaList response. Its first entry is kept out of the
     * extra drawer areas.
     */
    private List<Area> userAreaList = new ArrayList<>();

    private MainActivityLeftAdapter mainActivityLeftAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // context must be set before CoordinateUtils.init and Init read it. Listener must follow
        // Init because it wires views found there. The area and location callbacks write to the
        // adapter that Init creates.
        context = this;
        CoordinateUtils.init(context);
        Init(0);
        Listener();
        getUserAreaList();
        getLocation();
        checkVersion();
        registerBroadcastReceiver();
    }

    /**
     * Listens on the app-local broadcast bus for the four download actions. The receiver is kept
     * in a field so onDestroy can remove it.
     */
    private void registerBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_failure");
        intentFilter.addAction("download_start");
        intentFilter.addAction("download_success");
        intentFilter.addAction("download_status");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("download_failure")) {
                    ToastUtils.showShort("下载失败");
                }else if (intent.getAction().equals("download_success")) {
                }else if (intent.getAction().equals("download_start")) {
                   Log.i("tag", "下载中");
                }else if (intent.getAction().equals("download_status")) {
                    // The progress arrives as a string extra. Integer.valueOf parses it, so the
                    // value must be a plain integer string, or the call throws
                    // NumberFormatException.
                    String status = intent.getStringExtra("status");
                    EaseDialog.updateProgressBar(Integer.valueOf(status));
                }

            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
     /**
      * The null checks keep this harmless if registration never ran.
      */
     private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null && localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
     }

    @Override
    protected void Init(int styleFlag) {
        super.Init(styleFlag);
        // Starts from the last saved location so the drawer has a first city before a new fix
        // arrives.
        locationCity = BaseSharedPreferences.getInstance(context).getLocation();

        // getInstance returns the process-wide local manager, so this is the same object that
        // registerBroadcastReceiver later gets.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        bottomNavigation = (BottomNavigation) findViewById(R.id.bottomNavigation);
        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);                       //主页viewpager

        leftListView = (ListView) findViewById(R.id.left_listView);
        leftListEdit = (TextView) findViewById(R.id.left_edit);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Locked closed, the drawer ignores swipe gestures. openLeftDrawer and openRightDrawer
        // still open it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        tv_login = (TextView) findViewById(R.id.set_login);
        tv_logout = (LinearLayout) findViewById(R.id.set_logout);
        set_reset_pwd = (LinearLayout) findViewById(R.id.tv_reset_pwd);
        lineResetPwd = findViewById(R.id.line_reser_pwd);
        lineFeedback = findViewById(R.id.line_feedback);
        tvFeedback = (LinearLayout) findViewById(R.id.set_feedback);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        set_share = (LinearLayout) findViewById(R.id.set_share);
        lineLogout = findViewById(R.id.view_logout);

        // The pager does not respond to swipes, so pages change only through the bottom
        // navigation.
        noScrollViewPager.setCanScroll(false);                         //轮播禁止滑动

        mainFragment = new MainFragment();
        warningFragment = new WarningFragment();
        popularScienceFragment = new PopularScienceFragment();
        interactionFragment = new InteractionFragment();
        newsFragment = new NewsFragment();
        fragmentArrayList.add(mainFragment);
        fragmentArrayList.add(warningFragment);
        fragmentArrayList.add(popularScienceFragment);
        fragmentArrayList.add(interactionFragment);
        fragmentArrayList.add(newsFragment);
        fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragmentArrayList);
        noScrollViewPager.setAdapter(fragmentTabAdapter);                  //创建轮播适配器
        bottomNavigation.setupWithViewPager(noScrollViewPager, warningFragment);

        mainActivityLeftAdapter = new MainActivityLeftAdapter(context,localBroadcastManager);
        leftListView.setAdapter(mainActivityLeftAdapter);

        // If the package lookup fails, the version label is left empty.
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(versionName);
    }
    private void Listener() {
        findViewById(R.id.left_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving, so that onResume rebuilds the city list and broadcasts when
                // the chooser screen returns.
                isRefreshCityList = true;
                Intent intent = new Intent(context, CityChooseActivity.class);
                startActivity(intent);
            }
        });

        leftListEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text holds the mode. "编辑" switches the adapter to mode 1 and
                // shows "完成". Any other text switches back to mode 0 and restores "编辑".
                if (leftListEdit.getText().toString().equals("编辑")) {
                    mainActivityLeftAdapter.setMode(1);
                    leftListEdit.setText("完成");
                }else {
                    mainActivityLeftAdapter.setMode(0);
                    leftListEdit.setText("编辑");
                }
            }
        });

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Sends the clicked row position as the "index" extra of a local "city_change"
                // broadcast, then closes the left drawer.
                Intent intent = new Intent("city_change");
                intent.putExtra("index", index);
                localBroadcastManager.sendBroadcast(intent);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user id means logged out, so only then does the login screen open. When
                // someone is logged in, onResume puts the user name on this label and tapping it
                // does nothing.
                if (BaseSharedPreferences.getInstance(context).getUserId().length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });


        set_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog shareDialog = new ShareDialog(MainActivity.this);
                shareDialog.setShareMode(2);
                shareDialog.show();
            }
        });

        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EaseDialog.createWarningDialog(context, "提示", "确认退出登陆？", "确认", "取消", true, new EaseDialog.onDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Logout stores a newly built User over the saved one, then hides the
                        // account rows right away instead of waiting for onResume.
                        User user = new User();
                        BaseSharedPreferences.getInstance(context).setUser(user);
                        tv_login.setText("登录");
                        tv_logout.setVisibility(View.GONE);
                        lineLogout.setVisibility(View.GONE);
                        set_reset_pwd.setVisibility(View.GONE);
                        tvFeedback.setVisibility(View.GONE);
                        lineResetPwd.setVisibility(View.GONE);
                        lineFeedback.setVisibility(View.GONE);
                        // Each fragment's onResume is called directly so its resume logic runs
                        // again at once with the new login state.
                        mainFragment.onResume();
                        warningFragment.onResume();
                        popularScienceFragment.onResume();
                        interactionFragment.onResume();
                        newsFragment.onResume();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
        });

        findViewById(R.id.tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ResetPwdActivity.class));
            }
        });
        findViewById(R.id.set_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AboutActivity.class));
            }
        });
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, FeedbackActivity.class));
            }
        });
        findViewById(R.id.set_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });
    }

    /**
     * Deletes Glide's disk cache and the direct children of a "share" folder on external storage,
     * then reports the result on the main thread. Glide's clearDiskCache must run off the main
     * thread, which is why the work is done with Schedulers.io.
     */
    private void clearCache() {
        // A one-slot array lets the anonymous Observer assign the dialog, since a captured local
        // variable must be effectively final.
        final ProgressDialog[] dialog = {null};
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Glide.get(context).clearDiskCache();
                String shareDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share";
                // listFiles returns null when the folder is missing or unreadable, hence the
                // check. Subfolders are not emptied, and failed deletes are ignored.
                File[] files = new File(shareDir).listFiles();
                if (files != null && files.length > 0){
                   for (File file:files){
                       file.delete();
                   }
                }
                emitter.onNext("清除缓存成功");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // onSubscribe runs on the subscribing main thread before the io work is scheduled,
                // so the dialog already exists when onNext or onError dismisses it.
                dialog[0] = ProgressDialog.show(MainActivity.this, null, "正在加载中，请稍后……");
            }

            @Override
            public void onNext(String s) {
                dialog[0].dismiss();
                ToastUtils.showShort("清除缓存成功");
                // Calling onResume repeats the resume work: the account rows are redrawn, the area
                // list is fetched again and the location is uploaded again.
                onResume();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dialog[0].dismiss();
                ToastUtils.showShort("清除缓存失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A manual version check. Unlike checkVersion, it passes true to User.checkVersion and says so
     * when already up to date. It also stops with a toast while UpdateService.isRunning is set,
     * and closes the dialog on cancel.
     */
    private void ClickcheckVersion() {
        User.checkVersion(context, true, new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                final User user = User.checkVersion(context, response);
                LogUtils.e("ClickcheckVersion  " + response.toString());
                // An empty version or download URL means there is no usable update info, so
                // nothing is shown.
                if (user.version.length() == 0 || user.dowsUrl.length() == 0) {
                    return;
                }

                // Versions are compared as exact strings with the installed versionName. Any
                // difference, even an older server version, offers an update.
                if (user.version.equals(getVersion())) {
                    ToastUtils.showShort("已是最新版");
                } else {
                    if (UpdateService.isRunning){
                        ToastUtils.showShort("正在更新");
                        return;
                    }
                    final String info = "最新版本：" + user.version + "\n" +
                            "更新内容：\n" + user.info;
                    EaseDialog.createWarningDialog(context, "版本更新", info, "更新", "取消", false, new EaseDialog.onDialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The service receives the download URL and the launcher icon resource
                            // id as extras. The Intent is kept in the service field.
                            service = new Intent(context, UpdateService.class);
                            service.putExtra("url", user.dowsUrl);
                            service.putExtra("resId", R.mipmap.ic_launcher);
                            startService(service);
                        }

                        @Override
                        public void onNegativeClick() {
                            EaseDialog.dismissDialog();
                        }
                    });
                }
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    /**
     * Startup check. It stays silent when the version matches, when data is missing and on error,
     * and shows the update dialog only when the server version differs.
     */
    private void checkVersion() {
        User.checkVersion(context, new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                LogUtils.e("checkVersion  " + response.toString());
                final User user = User.checkVersion(context, response);
                // If getVersion returned null, equals is false, so any non-empty server version
                // brings up the dialog.
                if (user.version.length() == 0 || user.dowsUrl.length() == 0) {
                    return;
                }
                if (!user.version.equals(getVersion())) {
                    String info = "最新版本：" + user.version + "\n" +
                            "更新内容：\n" + user.info;

                    EaseDialog.createWarningDialog(context, "版本更新", info, "更新", "取消", false, new EaseDialog.onDialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            service = new Intent(context, UpdateService.class);
                            service.putExtra("url", user.dowsUrl);
                            service.putExtra("resId", R.mipmap.ic_launcher);
                            startService(service);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                }
            }

            @Override
            public void error(int code, String msg) {
            }
        });
    }

    /**
     * Clears cityList and puts locationCity back at index 0. It then walks every city group and
     * appends each checked city, collecting area names for the follow request.
     */
    private void refreshCityList() {
        cityList.clear();
        cityList.add(locationCity);
        StringBuilder geoCodes = new StringBuilder();

        Collection<List<City>> cityGroups = City.getCityMapByCityName(null).values();
        for (List<City> cities : cityGroups) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).isCheck) {
                    cityList.add(cities.get(i));
                    geoCodes.append(cities.get(i).areaName).append(",");
                }
            }
        }

        // Logged-out users skip the follow upload, but warning counts are still fetched below.
        if (BaseSharedPreferences.getInstance(context).getUserId().length() == 0) {

        } else {
            if (geoCodes.length() != 0) {
                // Drops the trailing comma: checked areas A and B build "A,B,", and "A,B" is sent.
                geoCodes.delete(geoCodes.length() - 1, geoCodes.length());
                User.addAttention(context, geoCodes.toString(), null);
            }
        }
        getWarnNum();
    }

    /**
     * Turns cityList into a quoted, comma-separated code list. For example, codes 1 and 2 build
     * ",'1','2'", and replaceFirst removes the leading comma to give "'1','2'". An empty list
     * sends an empty string.
     */
    private void getWarnNum() {
        String geoCode = "";
        for (City city : cityList) {
            geoCode += ",'" + city.geoCode + "'";
        }
        geoCode = geoCode.replaceFirst(",", "");

        Warning.getWarnNumList(context, geoCode, new NetUtils.onNetCallBack() {
            @Override
            public void init() {
            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                Map<String, Warning> warnNums = Warning.getWarnNumList(context, response);
                // The returned counts, keyed by area code, are handed to the drawer adapter.
                mainActivityLeftAdapter.setNum(warnNums);
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    /**
     * On the first call it builds a single-fix, high-accuracy option that asks for address
     * details. The client is created once and reused. Every call starts a location request and
     * attaches a new listener.
     */
    private void getLocation() {
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            if (locationClient != null) {
                locationClient.setLocationOption(locationOption);
                locationClient.stopLocation();
                locationClient.startLocation();
            }
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // In single-fix mode each startLocation call delivers one result, which is why the
            // permission path below calls startLocation again.
            locationOption.setOnceLocation(true);
            locationOption.setInterval(5000);
            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationOption(locationOption);

        }
        locationClient.startLocation();

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    amapLocation.getErrorCode();
                    amapLocation.getCity();
                    // A fix is used only when the error code is 0 and the city is non-empty. Error
                    // code 12 triggers a fine-location permission request instead, and other codes
                    // are dropped.
                    if (amapLocation.getErrorCode() == 0 && amapLocation.getCity().length() != 0) {
                        LogUtils.e(amapLocation.getProvince() + "========");
                        // Inside the named province the real city and district are kept. Anywhere
                        // else a fixed default city and geo code are stored, but the real
                        // coordinates are kept.
                        if ("江苏省".equals(amapLocation.getProvince())) {
                            locationCity.province = amapLocation.getProvince();
                            locationCity.cityName = amapLocation.getCity();
                            locationCity.areaName = amapLocation.getDistrict();
                            // Appends six zeros to the returned ad code, e.g. 123456 becomes
                            // 123456000000, the same length as the default geo code below.
                            locationCity.geoCode = amapLocation.getAdCode() + "000000";
                            locationCity.latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                            // The saved location and the "city_update" broadcast come first.
                            // refreshCityList then rebuilds the list around the updated
                            // locationCity and fetches counts, and after that the areas and the
                            // position are synced with the server.
                            BaseSharedPreferences.getInstance(context).setLocation(locationCity);
                            localBroadcastManager.sendBroadcast(new Intent("city_update"));
                            refreshCityList();
                            getUserAreaList();
                            UpDataUserLocation();
                            // The address change is sent to the server only when a user is logged
                            // in.
                            if (BaseSharedPreferences.getInstance(context).getUserId().length() != 0) {
                                User.changeAddress(context, null);
                            }
                        } else {
                            // Outside the province: fall back to the default city
                            locationCity.province = "江苏省";
                            locationCity.cityName = "南京市";
                            locationCity.areaName = "南京市";
                            locationCity.geoCode = "320100000000";
                            locationCity.latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                            BaseSharedPreferences.getInstance(context).setLocation(locationCity);
                            localBroadcastManager.sendBroadcast(new Intent("city_update"));
                            refreshCityList();
                            getUserAreaList();
                            UpDataUserLocation();
                            if (BaseSharedPreferences.getInstance(context).getUserId().length() != 0) {
                                User.changeAddress(context, null);
                            }
                        }
                    } else if (amapLocation.getErrorCode() == 12) {
                        String[] permissions = {PermissionProxyActivity.PERMISSION_ACCESS_FINE_LOCATION};
                        CheckPermission(context, true, permissions, new PermissionProxyActivity.PermissionListened() {
                            @Override
                            public void isgot(boolean isGot) {
                                // Once permission is granted, location starts again, and the next
                                // fix reaches this same listener.
                                if (isGot) {
                                    locationClient.startLocation();
                                } else {
                                    ToastUtils.showShort("未打开定位权限，无法定位");
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Opening works from code even though the drawer is locked against swipes.
     */
    public void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    public void openLeftDrawer() {

        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Runs on every return to this screen. It consumes the refresh flag, shows or hides the
     * account rows and the edit button from the stored user id, and clears every city's checked
     * state when logged out. It then fetches the user's areas again and uploads the position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefreshCityList) {
            isRefreshCityList = false;
            localBroadcastManager.sendBroadcast(new Intent("city_update"));
            refreshCityList();
        }
        if (BaseSharedPreferences.getInstance(context).getUserId().length() != 0) {
            tv_login.setText(BaseSharedPreferences.getInstance(context).getUser().userName);
            tv_logout.setVisibility(View.VISIBLE);
            lineLogout.setVisibility(View.VISIBLE);
            set_reset_pwd.setVisibility(View.VISIBLE);
            lineResetPwd.setVisibility(View.VISIBLE);
            tvFeedback.setVisibility(View.VISIBLE);
            lineFeedback.setVisibility(View.VISIBLE);
            leftListEdit.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText("登录");
            tv_logout.setVisibility(View.GONE);
            lineLogout.setVisibility(View.GONE);
            set_reset_pwd.setVisibility(View.GONE);
            lineResetPwd.setVisibility(View.GONE);
            lineFeedback.setVisibility(View.GONE);
            tvFeedback.setVisibility(View.GONE);
            leftListEdit.setVisibility(View.GONE);
            CityDao.getInstance().clearCityCheckState();
        }

        getUserAreaList();
        UpDataUserLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the open drawer first. Otherwise it needs two presses within 3000 ms. For
        // example, a press at 10000 with exitTime 0 shows the hint and stores 10000, and a second
        // press at 11500 is only 1500 apart, so the memory cache is cleared and the task moves to
        // the back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - exitTime) > 3000) {
                    ToastUtils.showShort("再按一次返回退出程序");
                    exitTime = currentTime;
                } else {
                    Glide.get(this).clearMemory();
                    moveTaskToBack(false);
                }
            }

        }
        return false;
    }

    /**
     * Returns null when the package lookup fails. The version checks compare against this value.
     */
    private String getVersion() {
        String version = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download receiver and the location updates are stopped here so that neither keeps
        // running for a destroyed activity.
        unregisterBroadcastReceiver();
        if (locationClient != null) locationClient.stopLocation();
    }

    /**
     * Loads the user's areas from the server and resets each city's checked state to match, then
     * reloads City data. It builds the drawer's extra areas, skipping the first server area's name
     * and moving the saved area name to the front. For example, with A, B and C checked, A first
     * on the server and B saved, the list becomes [B, C]. The adapter is then updated and
     * "city_update" is broadcast.
     */
    private void getUserAreaList() {
        Area.getUserAreaList(this, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                LogUtils.e(response.toString());
                userAreaList = Area.UserArealist(MainActivity.this, response);

                // Clearing first makes the server list the only source of checked cities. Cities
                // the server dropped end up unchecked.
                CityDao.getInstance().clearCityCheckState();
                for (Area area : userAreaList) {
                    CityDao.getInstance().setStateFromArea(area.area, true);
                }
                City.init(true);

                List<Area> areas = new ArrayList<>();
                for (City city : CityDao.getInstance().getCityMap().values()) {
                    if (city.isCheck && !city.areaName.equals(userAreaList.get(0).areaName)) {
                        Area area = new Area();
                        area.area = city.areaName;
                        if (BaseSharedPreferences.getInstance(context).getAreaName().equals(area.area)) {
                            areas.add(0, area);
                        } else {
                            areas.add(area);
                        }
                    }
                }
                // The adapter receives the city group stored under the named province plus the
                // ordered extra areas. The broadcast then tells listeners the list has changed.
                mainActivityLeftAdapter.setItem(City.getCityMapByCityName(null).get("江苏省"), areas);
                localBroadcastManager.sendBroadcast(new Intent("city_update"));
            }

            @Override
            public void error(int code, String msg) {
            }
        });
    }

    /**
     * Uploads the user's position and only logs the server's "msg" field. Errors are ignored. It
     * is called from onResume and after each location fix.
     */
    public void UpDataUserLocation() {
        Area.updataUserLocation(context, new NetUtils.onNetCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void finish(JSONObject response) throws JSONException {
                LogUtils.e(response.getString("msg"));
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }
}
