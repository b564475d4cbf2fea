/*
 * Exercises the popular-science, interaction, report and news tabs from a real launch. The splash
 * screen's started intent builds MainActivity through a kept controller, tab clicks the bottom
 * navigation and returns that page's view, and the lists are driven by scrolling and synthetic
 * pull gestures with real frames and animations on. Screens reached from a tab are built from
 * Backend.nextStarted, with front paused and stopped while they are shown and restarted and
 * resumed after. Failure paths stop the stub server or bind something else to its port. A
 * StubServer is restarted on the same port afterwards, in finally blocks or through whileDown, so
 * later tests find it.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.AdapterExtend;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.ralnodor.multimediapicker.PickerActivity;
import com.ralnodor.multimediapicker.PickerTest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** Popular science, interaction list, report with photos and the news tab, from the app's start (issue 10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTabsTest {
    /**
     * Replaced whenever a test restarts the server, so stopServer stops the latest instance.
     */
    private static StubServer server;
    /** MainActivity as Android runs it: paused and stopped while another screen is in front. */
    private ActivityController<MainActivity> front;

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedOutWithFrames() {
        // The prefs singleton outlives a test (statics stay in the sandbox): log out as the app does.
        BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setUser(new User());
        // Frames drawn and view animations run as on a device (the pull's spinner needs both).
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
    }

    /**
     * Puts back the defaults that loggedOutWithFrames switched on.
     */
    @After
    public void defaultFrames() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Visits the four category tabs from last to first and checks each tab's newest row. It then
     * pages the first category to its end and opens its first row's detail. Finally it checks that
     * the refresh spinner stops both when the server refuses and when a reply's list is not an
     * array.
     */
    @Test
    public void popularScienceTabsListTheirCategoryPageOnAndOpenTheDetail() throws Exception {
        MainActivity main = launch();
        View page = tab(main, 2);
        TabLayout tabs = page.findViewById(R.id.tl_tab);
        ViewPager vp = page.findViewById(R.id.vp_content);
        String[] names = {"自然灾害", "事故灾难", "公共卫生", "社会安全"};
        String[] newest = {"暴雨来了怎么办", "家庭火灾如何逃生", "流感季节如何预防", "防范电信网络诈骗"}; // PSMG_A..D
        RecyclerView list = null;
        // Counting down from 3 to 0 leaves list pointing at the first category, whose 13 items are
        // paged below.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            View content = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
            RecyclerView rows = list = ((PullLoadMoreRecyclerView) content.findViewById(R.id.rv_newslist)).getRecyclerView();
            // Waits for a bound row, since each category page loads its list after it is selected.
            until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            assertEquals(newest[i], text(rows.getChildAt(0), R.id.tv_title));
            assertEquals(View.GONE, content.findViewById(R.id.nodata).getVisibility());
        }
        Backend.screenshot(main, "j22-science");
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list); // the next page, offset 10: the last 3 of 13
        assertEquals(13, list.getAdapter().getItemCount());
        int bare = 0; // rows without pictures show none, in reused views too
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows whose titles are in this set are checked; the others are skipped.
            if (!Arrays.asList("雷电天气如何防护", "高温中暑的急救方法", "地震发生时如何避险", "寒潮天气防寒指南", "认识干旱预警", "霾天气健康防护").contains(text(row, R.id.tv_title))) continue;
            assertNull(((ImageView) row.findViewById(R.id.iv_pic)).getDrawable());
            bare++;
        }
        // At least one such row must be on screen, or the loop has checked nothing.
        assertTrue(bare > 0);

        list.scrollToPosition(0);
        Backend.idleFor(200);
        // The row's date is read before the click so the detail screen's date can be compared with
        // it.
        String date = text(list.getChildAt(0), R.id.tv_time);
        list.getChildAt(0).performClick();
        PopularScienceDetailActivity detail =
                Robolectric.buildActivity(PopularScienceDetailActivity.class, Backend.nextStarted()).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        until(() -> title.getText().length() > 0);
        assertEquals("暴雨来了怎么办", title.getText().toString());
        assertEquals(date, text(detail.getWindow().getDecorView(), R.id.tv_date));
        // The article body reaches the WebView through loadDataWithBaseURL, whose last call the
        // shadow records.
        String html = shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("暴雨期间尽量留在室内"));
        Backend.screenshot(detail, "j22-detail");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The port is kept so the odd server and the restarted stub bind to the same address the
        // app calls.
        int port = server.port();
        server.stop();
        HttpServer odd = null;
        try {
            pull(swipe); // refused: the spinner stops
            until(() -> !swipe.isRefreshing());
            odd = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); // a reply whose list is no list
            odd.createContext("/", ex -> {
                // dataList is a string rather than an array; the only check is that the spinner
                // still stops.
                byte[] body = "{\"dataList\":\"x\"}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            odd.start();
            pull(swipe);
            until(() -> !swipe.isRefreshing());
        } finally {
            if (odd != null) odd.stop(0);
            // Restarted on the old port in finally, so a failed assertion does not leave later
            // tests without a server.
            server = StubServer.start(port);
        }
    }

    /**
     * Pages the interaction list to its end and checks one request per page and the end footer. It
     * then refreshes back to page 0 and tries a refused connection and a server that never
     * answers.
     */
    @Test
    public void interactionListPagesToItsEndRefreshesAndToastsATimeout() throws Exception {
        MainActivity main = launch();
        View page = tab(main, 3);
        RecyclerView list = page.findViewById(R.id.interaction_recyclerview);
        until(() -> list.getAdapter().getItemCount() == 11); // 10 rows and the footer
        View first = list.getChildAt(0);
        assertEquals("暴雨预警提醒", text(first, R.id.interaction_tv_title)); // the newest
        assertEquals("通知", text(first, R.id.interaction_tv_type));
        assertEquals(View.GONE, first.findViewById(R.id.interaction_tv_city).getVisibility());
        assertFalse(first.findViewById(R.id.gridview).isShown()); // "push" rows hide their images
        Backend.screenshot(main, "j23-list");

        // The number of requests so far, so the check below counts only those made by this scroll.
        int asked = server.requests().size();
        list.scrollBy(0, 100000); // page 1: the last 2 of 12
        list.scrollBy(0, -10); // scrolling on while it loads asks for no other page
        Backend.idleFor(1500);
        assertEquals(13, list.getAdapter().getItemCount());
        // Exactly one getInfoList request among the new ones, despite the second scroll while
        // loading.
        assertEquals(1, server.requests().subList(asked, server.requests().size()).stream().filter(r -> r.contains("getInfoList")).count());
        scrollToEnd(list); // page 2 is empty: the end
        assertEquals("已加载到底部", toast());
        // The last child is the status footer, which now shows the end-of-content text.
        assertEquals("----没有内容了----", text(list.getChildAt(list.getChildCount() - 1), R.id.loadding_tv));
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        assertEquals(toasts, ShadowToast.shownToastCount()); // no more requests
        Backend.screenshot(main, "j23-end");

        SwipeRefreshLayout swipe = page.findViewById(R.id.interaction_refresh);
        list.scrollToPosition(0);
        Backend.idleFor(200);
        pull(swipe);
        until(() -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount()); // page 0 again, not appended

        server = Backend.whileDown(server, () -> {
            pull(swipe); // refused: the spinner stops and the footer offers another try
            until(() -> !swipe.isRefreshing());
            assertEquals("-----加载失败，点击重新获取-----", text(list.getChildAt(list.getChildCount() - 1), R.id.loadding_tv));
        });
        int port = server.port();
        server.stop();
        // The socket is bound but nothing reads from it, so the app's request waits until it times
        // out.
        try (ServerSocket silent = new ServerSocket(port)) { // a server that takes the request and never answers
            pull(swipe);
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("网络连接超时，请稍后再试", toast());
            assertFalse(swipe.isRefreshing());
            list.scrollBy(0, 300); // the list the refresh cleared still scrolls
            Backend.idleFor(300);
            Backend.screenshot(main, "j23-timeout");
        } finally {
            server = StubServer.start(port);
        }
        TextView foot = new TextView(main); // a foot view goes between the rows and the status row
        foot.setText("foot");
        ((AdapterExtend) list.getAdapter()).addFootView(foot);
        list.getAdapter().notifyDataSetChanged();
        Backend.idleFor(300);
        // Only the foot view and the status row are laid out, because the timed-out refresh left
        // no rows; the foot view comes first.
        assertEquals(2, list.getChildCount());
        assertEquals(foot, list.getChildAt(0));
    }

    /**
     * Seeds three photos, logs in and files a report. The path covers the empty-field toasts and
     * the permission request, picking all three photos in the picker, deleting one, and an upload
     * that fails before one that succeeds. It ends with the new row at the list's head and its
     * second image shown in the pager.
     */
    @Test
    public void reportWithPhotosHeadsTheListAndItsImagesOpenInThePager() throws Exception {
        // A fake MediaStore provider from the picker's tests serves the inserted images to the
        // picker.
        Robolectric.setupContentProvider(PickerTest.MediaProvider.class, MediaStore.AUTHORITY);
        // Three images, each tinted with the color at index i.
        for (int i = 0; i < 3; i++) image("r" + i + ".jpg", new int[]{0xffdd2222, 0xff22bb22, 0xff2222dd}[i]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(); // located: the report carries the fix and its area
        View page = tab(main, 3); // the list is shown before the user logs in
        login();
        page.findViewById(R.id.left_layout).performClick();
        // MainActivity goes into the background, as it would under the report screen.
        front.pause().stop();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, Backend.nextStarted()).setup().get();
        View submit = report.findViewById(R.id.report_btn_submit);
        assertEquals("请输入标题", toastOf(submit));
        ((EditText) report.findViewById(R.id.report_tv_title)).setText("路面积水");
        assertEquals("请输入内容", toastOf(submit));
        ((EditText) report.findViewById(R.id.report_tv_content)).setText("中山路积水约20厘米");
        assertEquals("请至少上传1张图片", toastOf(submit));

        GridView grid = report.findViewById(R.id.report_chooseimg);
        assertEquals(1, grid.getChildCount()); // the add cell
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String[] asked = shadowOf(report).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);
        // Grants both requested permissions before calling the handler, so any check the handler
        // makes sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 123, with 0 (PERMISSION_GRANTED) for both permissions.
        report.onRequestPermissionsResult(123, asked, new int[]{0, 0});
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        ViewGroup strip = picker.findViewById(com.ralnodor.multimediapicker.R.id.list);
        // The picker lists the three seeded images.
        until(() -> strip.getChildCount() == 3);
        for (int i = 0; i < 3; i++) strip.getChildAt(i).findViewById(com.ralnodor.multimediapicker.R.id.rl_check).performClick();
        // The confirm button counts the picks out of the limit, 3 of 3.
        assertEquals("确定(3/3)", text(picker.getWindow().getDecorView(), com.ralnodor.multimediapicker.R.id.btn_sure));
        picker.findViewById(com.ralnodor.multimediapicker.R.id.btn_sure).performClick();
        until(picker::isFinishing);
        // Hands the picker's result code and intent back to the report screen, as onActivityResult
        // would receive them.
        shadowOf(report).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Backend.idleFor(500);
        assertEquals(3, grid.getChildCount()); // three photos, no add cell at the limit
        Backend.screenshot(report, "j24-picked");
        // Deletes the second photo through its own delete button.
        grid.getChildAt(1).findViewById(com.ralnodor.multimediapicker.R.id.item_delete).performClick();
        Backend.idleFor(500);
        assertEquals(3, grid.getChildCount()); // two photos and the add cell
        // The add cell is back in third place and shows no delete button.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(com.ralnodor.multimediapicker.R.id.item_delete).getVisibility());
        Backend.screenshot(report, "j24-report");

        server = Backend.whileDown(server, () -> {
            submit.performClick(); // the upload fails: the button is there for another try
            // Disabled while the upload runs; it must become enabled again after the failure.
            assertFalse(submit.isEnabled());
            until(submit::isEnabled);
        });
        assertEquals("上报成功", toastOf(submit));
        until(report::isFinishing);
        // MainActivity comes back to the front before the pull, so its list can refresh.
        front.restart().resume();
        pull(page.findViewById(R.id.interaction_refresh));
        RecyclerView list = page.findViewById(R.id.interaction_recyclerview);
        until(() -> "路面积水".equals(text(list.getChildAt(0), R.id.interaction_tv_title)));
        View row = list.getChildAt(0);
        assertEquals("分享", text(row, R.id.interaction_tv_type));
        // The row shows the area stored at launch, since location access was granted before it.
        assertEquals(BaseSharedPreferences.getInstance(main).getAreaName(), text(row, R.id.interaction_tv_city));
        GridView images = row.findViewById(R.id.gridview);
        assertTrue(images.isShown());
        // Two images remain after one of the three was deleted.
        assertEquals(2, images.getAdapter().getCount());
        until(() -> ((ImageView) images.getChildAt(1)).getDrawable() != null);
        Backend.screenshot(main, "j24-list");

        images.performItemClick(images.getChildAt(1), 1, 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, Backend.nextStarted()).setup().get();
        // The indicator counts from 1, so item 1 of two reads 2/2.
        assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.indicator));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        ImageDetailFragment shown = null; // the page on screen
        // Only the page on screen has its user-visible hint set, and its url must match the tapped
        // image.
        for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint()) shown = (ImageDetailFragment) f;
        assertEquals(images.getAdapter().getItem(1), shown.getArguments().getString("url"));
        ImageView picture = shown.getView().findViewById(R.id.image_detail_image);
        until(() -> picture.getDrawable() != null);
        Backend.screenshot(pager, "j23-pager");
    }

    /**
     * Checks the news tab's title-bar icon in both login states. It also checks that the bar's
     * right button opens the end drawer and that back closes it.
     */
    @Test
    public void newsTabTitleBarOpensTheDrawerAndShowsTheLoginState() throws Exception {
        MainActivity main = launch();
        View page = tab(main, 4);
        ImageView mine = page.findViewById(R.id.ease_title_bar_right_image);
        assertEquals(R.mipmap.ic_mine_unlogin, shadowOf(mine.getDrawable()).getCreatedFromResId());
        Backend.screenshot(main, "j25-news");
        page.findViewById(R.id.right_layout).performClick();
        Backend.idleFor(500);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.END));
        Backend.screenshot(main, "j25-drawer");
        login();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the drawer
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        until(() -> !drawer.isDrawerVisible(Gravity.END));
        // The icon switches once the login has finished and MainActivity has resumed.
        assertEquals(R.mipmap.ic_mine_login, shadowOf(mine.getDrawable()).getCreatedFromResId());
        Backend.screenshot(main, "j25-news-logged-in");
    }

    /** Backend.launch, keeping MainActivity's controller. */
    private MainActivity launch() throws Exception {
        Backend.splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A one-slot array lets the lambda keep the first started intent. Once it is set, later
        // checks return true without reading another.
        Intent[] next = new Intent[1];
        until(() -> {
            Backend.idleFor(100);
            return next[0] != null || (next[0] = Backend.nextStarted()) != null;
        });
        // setup runs create, start and resume. The controller is kept so login and the report test
        // can pause and resume MainActivity.
        front = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        Backend.idleFor(1000);
        return front.get();
    }

    private static View tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(index).performClick();
        Backend.idleFor(300);
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Logs in from the settings drawer as the seeded user; MainActivity then comes back to the front. */
    private void login() throws Exception {
        front.get().findViewById(R.id.set_login).performClick();
        Intent it = Backend.nextStarted();
        // The login intent is read first, then MainActivity is paused and stopped as it would be
        // on a device.
        front.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        until(login::isFinishing);
        // MainActivity is restarted and resumed after the login screen finishes, so it sees the
        // new user.
        front.restart().resume();
        Backend.idleFor(300);
    }

    /** A photo in the device's camera folder, as MediaStore lists it. */
    private static void image(String name, int color) throws Exception {
        int[] pixels = new int[120 * 200]; // some detail, so the file is over the picker's 1 KB floor
        Random random = new Random(color);
        // The same value from 0 to 63 is XORed into each of the red, green and blue bytes, leaving
        // alpha as it is. The generator is seeded with the color, so each image comes out the same
        // on every run.
        for (int i = 0; i < pixels.length; i++) pixels[i] = color ^ random.nextInt(0x40) * 0x010101;
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, 120, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues v = new ContentValues();
        // The columns follow MediaStore's: file path, name, size in bytes, modified time in
        // seconds, and the Camera bucket.
        v.put("_data", f.getPath()); v.put("_display_name", name); v.put("_size", f.length());
        v.put("date_modified", System.currentTimeMillis() / 1000); v.put("bucket_id", "camera");
        v.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Scrolls the list to its end as a finger would, then lets the reply arrive. */
    private static void scrollToEnd(RecyclerView list) {
        // 100000 px carries the list to its last row. The idle of 1.5 s then lets the next page's
        // reply arrive.
        list.scrollBy(0, 100000);
        Backend.idleFor(1500);
    }

    /** Pulls the list down from its top. */
    private static void pull(SwipeRefreshLayout swipe) {
        // The gesture goes down at y 10, then moves 60 px per step to 610 at 10 ms intervals, and
        // lifts at 120 ms.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, 610, 0));
        // The pull must already have started the refresh by the time the finger lifts.
        assertTrue(swipe.isRefreshing());
        Backend.idleFor(600); // the spinner moves into place; the animation's end calls the listener
    }

    /** Runs the main looper until the condition holds; fails after about 30 s. */
    private static void until(Callable<Boolean> c) throws Exception {
        // Gives the condition up to three idleUntil rounds, stopping as soon as it holds, then
        // asserts it once more.
        for (int i = 0; i < 3 && !c.call(); i++) Backend.idleUntil(c);
        assertTrue("timed out", c.call());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toastOf(View v) throws Exception {
        // Counts toasts before the tap so the wait ends on a new toast, not an older one.
        int before = ShadowToast.shownToastCount();
        v.performClick();
        until(() -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    /** The latest toast's text (ToastUtils shows it in a view of its own). */
    private static String toast() {
        // Reads android.R.id.message from inside the toast's own view.
        return text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }
}
