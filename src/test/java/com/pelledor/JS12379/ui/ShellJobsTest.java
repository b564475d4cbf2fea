/*
 * Drives the main shell through real activity lifecycles under Robolectric: location fix,
 * followed-areas drawer, city picker, settings drawer, login and logout, version update, back key,
 * push receiver and logger. One StubServer is shared by the whole class. Tests read its request
 * log from a mark taken before they act, so earlier tests' requests are ignored. Each test starts
 * logged out with location permission granted and no faked fix properties. Launching goes through
 * LauncherActivity and then builds MainActivity from the intent it started. Child screens are
 * built the same way, with the parent paused and stopped around them.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.base.ClientConfig;
import com.pelledor.JS12379.base.XGReceiver;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.Area;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.utils.UpdateService;
import com.pelledor.JS12379.view.ShareDialog;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import others.log.LogManager;
import others.log.LoggerDefault;
import stubserver.StubServer;

/** Issue 6: the shell's jobs from the app's start (location, drawers, city picker, settings, update, back key, push, logging). */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Keys of the system properties named "amap.location.<key>" that fake the location fix; fix()
     * takes its values in this same order.
     */
    private static final String[] FIX = {"province", "city", "district", "adcode", "lat", "lng"};
    /**
     * Started once for the class and stopped after the last test, so every test's requests land in
     * one log; sent() compares against a mark to isolate them.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() { server = Backend.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /**
     * Runs before every test. It stores an empty User, which counts as logged out, grants fine
     * location and clears every faked fix property. With nothing set, the fix that comes back
     * resolves to 玄武区, as the first test expects.
     */
    @Before
    public void loggedOutWithLocationPermissionAndDefaultFix() {
        app = RuntimeEnvironment.getApplication();
        BaseSharedPreferences.getInstance(app).setUser(new User());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String k : FIX) System.clearProperty("amap.location." + k);
    }

    // J3 location fix
    @Test
    public void fixInsideProvinceIsSavedShownAndReported() throws Exception {
        logIn();
        // Request count before launching; sent(mark, …) only looks at requests made after this
        // point.
        int mark = server.requests().size();
        MainActivity main = launch().get();
        // cityTotal.do and a filled drawer are the last results of handling the fix, so waiting
        // for both means the saved location and the title are settled too.
        Backend.idleUntil(() -> sent(mark, "cityTotal.do") != null && !drawerAreas(main).isEmpty());
        City saved = BaseSharedPreferences.getInstance(app).getLocation();
        assertEquals("玄武区", saved.areaName);
        assertEquals(32.048498, saved.latLng.latitude, 1e-6);
        assertEquals(118.797757, saved.latLng.longitude, 1e-6);
        assertEquals("南京市/玄武区", home(main));
        assertEquals("玄武区", drawerAreas(main).get(0));
        // The logged-in account name and the resolved area both appear in the position report;
        // logIn() used 13800000000.
        assertTrue(sent(mark, "updatePosition.do").contains("userName=13800000000, location=玄武区"));
        assertTrue(sent(mark, "changeAddress.do").contains("address=玄武区"));
        assertTrue(sent(mark, "cityTotal.do").contains("320102000000"));
    }

    @Test
    public void fixOutsideProvinceFallsBackToNanjingAndLoggedOutSendsNoAddress() {
        // The arguments are province, city, district, adcode, lat and lng, in the order of FIX.
        // Here the province is not 江苏省.
        fix("浙江省", "杭州市", "西湖区", "330106", "30.25", "120.13");
        int mark = server.requests().size();
        MainActivity main = launch().get();
        Backend.idleUntil(() -> sent(mark, "cityTotal.do") != null && !drawerAreas(main).isEmpty());
        City saved = BaseSharedPreferences.getInstance(app).getLocation();
        // Outside the province the city and area both fall back to 南京市 with geoCode 320100000000.
        // The latitude is still the real fix, 30.25.
        assertEquals("南京市南京市", saved.cityName + saved.areaName);
        assertEquals("320100000000", saved.geoCode);
        assertEquals(30.25, saved.latLng.latitude, 1e-6);
        assertEquals("南京市/南京市", home(main));
        assertEquals("南京市", drawerAreas(main).get(0));
        assertTrue(sent(mark, "updatePosition.do").contains("location=南京市"));
        // Logged out, the app still reports the position but sends neither an address change nor a
        // follow request.
        assertNull(sent(mark, "changeAddress.do"));
        assertNull(sent(mark, "addAttention.do"));
    }

    @Test
    public void withoutPermissionError12AsksForItAndLocatesOnceGranted() {
        fix("江苏省", "南京市", "秦淮区", "320104", "32.039113", "118.79476");
        // Undoes the grant from the @Before method, so the launch has to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission(); // CheckPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Without permission the fix for 秦淮区 must not have been applied yet.
        assertNotEquals("秦淮区", BaseSharedPreferences.getInstance(app).getAreaName());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the grant straight to the activity's callback, reusing the request code it
        // asked with, as the system would after the user agrees.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Backend.idleUntil(() -> home(main).equals("南京市/秦淮区"));
        assertEquals("秦淮区", BaseSharedPreferences.getInstance(app).getAreaName());
    }

    // J4 followed-areas drawer
    @Test
    public void drawerRowSwitchesHomeAndEditModeDeletesAnArea() throws Exception {
        logIn();
        MainActivity main = launch().get();
        // At least three rows are needed: the located area first and the followed cities after it,
        // with 苏州市 third.
        Backend.idleUntil(() -> drawerAreas(main).size() >= 3);
        assertEquals("玄武区", drawerAreas(main).get(0));
        assertEquals("苏州市", drawerAreas(main).get(2));
        titleButton(main, R.id.left_layout);
        ListView list = main.findViewById(R.id.left_listView);
        // Taps the third row, which holds 苏州市. frames() then lets the drawer's close animation run
        // to its end.
        list.performItemClick(list.getChildAt(2), 2, 2);
        frames(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.START));
        assertEquals("苏州市/苏州市", home(main));

        titleButton(main, R.id.left_layout);
        TextView edit = main.findViewById(R.id.left_edit);
        edit.performClick();
        Backend.idleFor(200);
        assertEquals("完成", edit.getText().toString());
        // In edit mode the first row, the current location, shows the locate icon rather than a
        // delete button. Tapping it must leave all three rows in place.
        ImageView locate = list.getChildAt(0).findViewById(R.id.leftlist_del);
        assertEquals(R.mipmap.locate, shadowOf(locate.getDrawable()).getCreatedFromResId());
        locate.performClick();
        assertEquals(3, drawerAreas(main).size());
        View del = list.getChildAt(2).findViewById(R.id.leftlist_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // toastOf taps the third row's delete button and returns the toast it raised. The row
        // count then drops from 3 to 2, and the server no longer lists 苏州市.
        assertEquals("删除成功", toastOf(del));
        assertEquals(2, drawerAreas(main).size());
        assertFalse(followed().contains("苏州市"));
    }

    // J5 city picker
    @Test
    public void cityPickerNeedsLoginThenFollowsAndUnfollows() throws Exception {
        ActivityController<MainActivity> c = launch();
        ActivityController<CityChooseActivity> picker = openPicker(c);
        assertEquals("江苏省", pickerRow(picker.get(), "江苏省").getText().toString());
        // Logged out, tapping a city in the picker only shows the login toast and follows nothing.
        assertEquals("尚未登录，请登录", toastOf(pickerRow(picker.get(), "无锡市")));
        // The confirm button may already finish the picker; back() only presses back when it has
        // not.
        picker.get().findViewById(R.id.right_layout).performClick(); // 确定
        back(c, picker);

        logIn();
        picker = openPicker(c);
        pickerRow(picker.get(), "无锡市").performClick();
        Backend.idleUntil(() -> followed().contains("无锡市"));
        assertEquals(app.getResources().getColor(R.color.text_blue), pickerRow(picker.get(), "无锡市").getCurrentTextColor());
        // The mark is taken after following but before returning, so the addAttention.do matched
        // below is the one sent once the drawer reloads on resume.
        int mark = server.requests().size();
        back(c, picker);
        Backend.idleUntil(() -> drawerAreas(c.get()).contains("无锡市"));
        assertTrue(drawerAreas(c.get()).contains("无锡市"));
        String empId = BaseSharedPreferences.getInstance(app).getUser().empId;
        // The request must carry this user's empId and a city value that contains 无锡市.
        assertTrue(sent(mark, "addAttention.do").matches(".*empId=" + empId + ", city=.*无锡市.*"));

        picker = openPicker(c);
        pickerRow(picker.get(), "无锡市").performClick();
        Backend.idleUntil(() -> !followed().contains("无锡市"));
        assertEquals(app.getResources().getColor(R.color.text1_c), pickerRow(picker.get(), "无锡市").getCurrentTextColor());
        assertFalse(followed().contains("无锡市"));
    }

    // J6 settings drawer
    @Test
    public void settingsAboutShareClearCacheAndVersion() throws Exception {
        MainActivity main = launch().get();
        titleButton(main, R.id.right_layout);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
        // The version row shows the installed package's versionName.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(main.getWindow().getDecorView(), R.id.tv_version));

        main.findViewById(R.id.set_about).performClick();
        // Builds AboutActivity from the intent the row started, so it gets the same extras.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Backend.nextStarted()).setup().get();
        assertEquals(ClientConfig.about, shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl());

        main.findViewById(R.id.set_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The WeChat button must close the sheet and share the URL through the Wechat platform,
        // which the test reads back from Platform's last-share fields.
        sheet.findViewById(R.id.share_weixin).performClick();
        Backend.idleUntil(() -> !sheet.isShowing());
        assertFalse(sheet.isShowing());
        assertEquals(Wechat.NAME, Platform.lastSharePlatform);
        assertEquals("http://www.share-site.example/shcy/share", Platform.lastShareParams.getUrl());
        // A dialog given a bitmap shares that same bitmap object (assertSame), not a copy, when QQ
        // is tapped.
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888); // a picture given as a bitmap
        ShareDialog picture = new ShareDialog(main, shot);
        picture.show();
        picture.findViewById(R.id.share_QQ).performClick();
        Backend.idleUntil(() -> !picture.isShowing());
        assertSame(shot, Platform.lastShareParams.getImageData());

        assertEquals("清除缓存成功", toastOf(main.findViewById(R.id.set_clear_cache)));
    }

    @Test
    public void loginShowsAccountRowsAndLogoutHidesThem() {
        ActivityController<MainActivity> c = launch();
        MainActivity main = c.get();
        titleButton(main, R.id.right_layout);
        TextView login = main.findViewById(R.id.set_login);
        assertEquals("登录", login.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.set_logout).getVisibility());
        login.performClick();
        // MainActivity is paused and stopped while LoginActivity is in front, as Android would do.
        c.pause().stop();
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, Backend.nextStarted()).setup();
        LoginActivity la = lc.get();
        int mark = server.requests().size();
        // With empty fields, login sets an error on the name field and sends no loginAppUser.do.
        la.findViewById(R.id.login).performClick(); // empty fields: nothing is sent
        Backend.idleFor(300);
        assertNotNull(((TextView) la.findViewById(R.id.name)).getError());
        assertNull(sent(mark, "loginAppUser.do"));
        ((TextView) la.findViewById(R.id.name)).setText("13800000000");
        ((TextView) la.findViewById(R.id.password)).setText("123456");
        la.findViewById(R.id.login).performClick();
        // A successful login finishes LoginActivity itself; the test waits for that before tearing
        // it down.
        Backend.idleUntil(la::isFinishing);
        assertTrue(la.isFinishing());
        lc.pause().stop().destroy();
        // Restarting and resuming MainActivity is what makes the settings drawer show the stored
        // account.
        c.restart().resume();
        Backend.idleFor(300);

        assertEquals("13800000000", login.getText().toString());
        // Once logged in, these four rows become visible, including the drawer's edit button.
        for (int id : new int[]{R.id.set_logout, R.id.tv_reset_pwd, R.id.set_feedback, R.id.left_edit})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        login.performClick();
        // When logged in, the login row starts no activity.
        assertNull(Backend.nextStarted());

        main.findViewById(R.id.set_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation first; the positive button logs out and closes the dialog.
        assertEquals("确认退出登陆？", text(ask, R.id.ease_dialog_message));
        ask.findViewById(R.id.ease_dialog_positive).performClick();
        Backend.idleFor(200);
        assertFalse(ask.isShowing());
        assertEquals("登录", login.getText().toString());
        for (int id : new int[]{R.id.set_logout, R.id.tv_reset_pwd, R.id.set_feedback})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        // Logout leaves the stored user id as an empty string.
        assertEquals("", BaseSharedPreferences.getInstance(app).getUserId());
    }

    // J7 version check and update
    @Test
    public void newerServerVersionOffersTheUpdateWhichDownloadsAndAsksToInstall() throws Exception {
        // The apk the stub server hands out; its bytes are compared with the downloaded copy at
        // the end.
        File served = new File("stubs/server/data/files/update/js12379-1.1.0.apk");
        com.alibaba.fastjson.JSONObject version = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data/version.json").toPath()), "UTF-8"));
        launch();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", text(dialog, R.id.ease_dialog_title));
        assertEquals("最新版本：" + version.getString("version") + "\n更新内容：\n" + version.getString("info"), text(dialog, R.id.ease_dialog_message));

        dialog.findViewById(R.id.ease_dialog_positive).performClick();
        // The positive button starts UpdateService. Robolectric only records that start, so the
        // service is built and started by hand on the next line, with flags 0 and startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // The download has finished once the service starts the install activity.
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = Backend.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pelledor.JS12379.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + served.getName()));
        // The install intent carries a FileProvider content URI, so the installer needs the read
        // grant flag to open it.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File got = new File(app.getExternalFilesDir("Download"), served.getName());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(got.toPath()));
        // After a successful download the service stops itself and clears its static isRunning
        // flag.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertFalse(UpdateService.isRunning);
    }

    @Test
    public void updateFailsOnAnErrorStatusAndStopsWithoutAnIntent() {
        List<String> heard = heard();
        // Points the service at a file the server does not have, so the download gets an error
        // status.
        Intent missing = new Intent(app, UpdateService.class).putExtra("url", System.getProperty("js12379.server") + "/jsApp/files/update/none.apk");
        ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, missing).create().startCommand(0, 1);
        Backend.idleUntil(() -> !heard.isEmpty());
        // Exactly one broadcast is heard, the failure one. No install activity is started and no
        // partial file is left behind.
        assertEquals(Collections.singletonList(UpdateService.DOWNLOAD_FAILURE), heard);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(new File(app.getExternalFilesDir("Download"), "none.apk").exists());

        // A redelivered start with a null intent returns START_NOT_STICKY and stops itself rather
        // than downloading.
        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        assertEquals(android.app.Service.START_NOT_STICKY, restarted.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /** The actions of the update service's success and failure broadcasts. */
    private List<String> heard() {
        // The list is returned live: the receiver appends each broadcast's action to it, so
        // callers can poll it with idleUntil.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(UpdateService.DOWNLOAD_SUCCESS);
        filter.addAction(UpdateService.DOWNLOAD_FAILURE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    @Test
    public void sameVersionShowsNoUpdateDialog() {
        // Sets the installed versionName to 1.1.0 before launch, so the version check compares the
        // server's version against that value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        int mark = server.requests().size();
        launch();
        Backend.idleUntil(() -> sent(mark, "getVersion.do") != null);
        // Waits a further 1.5 s after getVersion.do is sent, so a dialog shown late would still be
        // caught.
        Backend.idleFor(1500);
        assertNotNull(sent(mark, "getVersion.do"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // J8 back key
    @Test
    public void backClosesTheDrawerThenTwoPressesWithin3sMoveTheTaskBack() {
        MainActivity main = launch().get();
        titleButton(main, R.id.left_layout);
        assertTrue(drawer(main).isDrawerOpen(Gravity.START));
        int toasts = ShadowToast.shownToastCount();
        // With the drawer open, the first back press only closes it and shows no toast.
        backKey(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.START));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The second press only shows the exit hint; the third, half a second later, moves the
        // task to the back.
        backKey(main);
        assertEquals("再按一次返回退出程序", latestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        backKey(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    // J35 push, J36 logging
    @Test
    public void pushBroadcastsReachXGReceiverCallbacks() {
        // XGReceiver must be among the receivers registered for the push feedback action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)).stream().anyMatch(r -> r instanceof XGReceiver));
        // A register feedback with a token, then a push message with custom content; the logs must
        // show both callbacks ran.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.TYPE_REGISTER).putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "tok-1"));
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "暴雨预警").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"id\":7}"));
        Backend.idleFor(200);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("onRegisterResult i=0;")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("xg msg customcontent:{\"id\":7}")));
    }

    @Test
    public void logManagerHandsOutALoggerThatLogs() {
        assertTrue(LogManager.getLogger() instanceof LoggerDefault);
        // The warning goes to the tag given, and its message is the first log entry for that tag.
        LogManager.getLogger().w("ShellJobs", "logged", new RuntimeException("x"));
        assertEquals("logged", ShadowLog.getLogsForTag("ShellJobs").get(0).msg);
    }

    // ---- helpers ----

    /** LauncherActivity, then the MainActivity it starts, as Android runs them (the controller, for returns). */
    private static ActivityController<MainActivity> launch() {
        // Starts the launcher as Android would. It then starts MainActivity itself, possibly after
        // some delay.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] next = new Intent[1];
        // Polls every 100 ms for the started intent; the one-element array lets the lambda hand it
        // out.
        Backend.idleUntil(() -> { Backend.idleFor(100); return (next[0] = Backend.nextStarted()) != null; });
        // MainActivity is built from the launcher's own intent, so it gets whatever extras the
        // launcher put on it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        Backend.idleFor(1000);
        return c;
    }

    /** The seeded user, stored the way LoginActivity stores it (its request and its parser). */
    private static void logIn() throws Exception {
        // A bare Activity serves only as the Context the model's request methods need.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.Reply r = new Backend.Reply();
        // login replies through the Reply, and await() blocks until it arrives. Its JSON is then
        // stored with the same getUserInfo parser the login screen uses.
        User.login(a, "13800000000", "123456", r);
        User.getUserInfo(a, r.await().json);
    }

    private static void fix(String... values) {
        // Sets one property per FIX key from values in the same order, so exactly six values are
        // expected.
        for (int i = 0; i < FIX.length; i++) System.setProperty("amap.location." + FIX[i], values[i]);
    }

    /** The last request after mark whose line contains what, or null. */
    private static String sent(int mark, String what) {
        List<String> all = server.requests();
        String last = null;
        // Scans only the requests after mark and keeps overwriting, so the latest match wins. For
        // example, with mark 5 and 8 requests, indices 5 to 7 are checked.
        for (String line : all.subList(mark, all.size())) if (line.contains(what)) last = line;
        return last;
    }

    /** The areas the server keeps for the logged-in user (the app's own getArea request). */
    private static List<String> followed() throws Exception {
        Backend.Reply r = new Backend.Reply();
        Area.getUserAreaList(Robolectric.buildActivity(Activity.class).setup().get(), r);
        // Reads the "area" field of each entry in the reply's "rows" array, in server order.
        JSONArray rows = r.await().json.getJSONArray("rows");
        List<String> areas = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) areas.add(rows.getJSONObject(i).getString("area"));
        return areas;
    }

    /** The home tab's title/sub-title (city/area). */
    private static String home(MainActivity main) {
        // The title bar of the home fragment holds the city as title and the area as sub-title;
        // for example "南京市/玄武区".
        View v = main.mainFragment.getView();
        return text(v, R.id.ease_title_bar_title) + "/" + text(v, R.id.ease_title_bar_with_arrow_sub);
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static String text(Dialog d, int id) { return text(d.getWindow().getDecorView(), id); }

    private static void titleButton(MainActivity main, int id) {
        // The title bar lives in mainFragment's view, not the activity's own layout, so the button
        // is looked up there.
        main.mainFragment.getView().findViewById(id).performClick();
        frames(main);
    }

    /** Draws the window frame by frame for half a second, as the display would (drawers slide in draw). */
    private static void frames(Activity a) {
        // A 1×1 canvas is enough, since drawing only drives animations. 20 rounds of 25 ms give
        // half a second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            Backend.idleFor(25);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static DrawerLayout drawer(MainActivity main) { return main.findViewById(R.id.drawerLayout); }

    private static List<String> drawerAreas(MainActivity main) {
        ListView list = main.findViewById(R.id.left_listView);
        List<String> areas = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            areas.add(text(list.getAdapter().getView(i, null, list), R.id.leftlist_text));
        return areas;
    }

    /** The drawer's add button, then the picker it starts (MainActivity stopped meanwhile). */
    private static ActivityController<CityChooseActivity> openPicker(ActivityController<MainActivity> c) {
        titleButton(c.get(), R.id.left_layout);
        c.get().findViewById(R.id.left_add).performClick();
        // The drawer's add button has started CityChooseActivity; its intent is taken before
        // MainActivity is stopped.
        Intent i = Backend.nextStarted();
        c.pause().stop();
        ActivityController<CityChooseActivity> p = Robolectric.buildActivity(CityChooseActivity.class, i).setup();
        Backend.idleFor(500);
        return p;
    }

    private static void back(ActivityController<MainActivity> c, ActivityController<CityChooseActivity> p) {
        // The picker may already have finished itself, for example after its confirm button, so
        // back is only pressed when it has not.
        if (!p.get().isFinishing()) p.get().onBackPressed();
        assertTrue(p.get().isFinishing());
        p.pause().stop().destroy();
        // Restarting and resuming MainActivity lets it react to what changed in the picker, such
        // as followed cities.
        c.restart().resume();
        Backend.idleFor(500);
    }

    /** In the picker: taps the group of that name on the left, then returns that area's text on the right. */
    private static TextView pickerRow(CityChooseActivity picker, String name) {
        ListView left = picker.findViewById(R.id.left_list);
        // Only rows the left list has laid out are checked. The group whose text equals name is
        // clicked so that the right list shows its entries.
        for (int i = 0; i < left.getChildCount(); i++)
            if (name.equals(text(left.getChildAt(i), R.id.leftlist_text)))
                left.performItemClick(left.getChildAt(i), i, i);
        Backend.idleFor(200);
        ListView right = picker.findViewById(R.id.right_list);
        for (int i = 0; i < right.getChildCount(); i++) {
            TextView t = right.getChildAt(i).findViewById(R.id.rightlist_text);
            if (name.equals(t.getText().toString())) return t;
        }
        // Fails the test when the right list shows no row with that text.
        throw new AssertionError("no row " + name);
    }

    private static String toastOf(View v) {
        // Takes the toast count before the click and waits for it to rise, so an older toast is
        // not read by mistake.
        int before = ShadowToast.shownToastCount();
        v.performClick();
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > before);
        return latestToast();
    }

    /** ToastUtils shows its text in the toast's own view. */
    private static String latestToast() {
        // Reads the text from the toast's own message view rather than from Robolectric's stored
        // toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void backKey(Activity a) {
        // Sends a whole press, key down then key up. frames() then lets any drawer animation
        // finish before the next check.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(a);
    }
}
