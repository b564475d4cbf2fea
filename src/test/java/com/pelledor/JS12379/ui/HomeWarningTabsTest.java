/*
 * Robolectric tests that drive the home tab (weather card, forecast chart, news marquee, area
 * warnings) and the warning tab (province, city and county counts, search, markers, sharing) as a
 * user would, through clicks on real views. A local backend is started once for the class, and
 * launch() stores a user, launches the main activity and waits until home has loaded before each
 * test. Tests read views through the text, map, shows and hasBlueLine helpers and wait on
 * asynchronous loads with Backend.idleFor or idleUntil. Tests that rely on timed warning rotation
 * advance the main looper clock directly.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.pelledor.JS12379.model.Warning;
import com.pelledor.JS12379.utils.MapDrawUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;

/** Home tab (J9-J14) and warning tab (J15-J18), driven from the launcher as a user, logged in as the seeded account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWarningTabsTest {
    /**
     * Reassigned by tests that relaunch, so helpers such as page() always act on the activity
     * currently under test.
     */
    private MainActivity main;
    /**
     * Root view of page 0 of the view pager, taken from its fragment.
     */
    private View home;

    /**
     * Runs once before any test, so every launch in this class talks to the same backend.
     */
    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void launch() {
        // Permissions are granted before the activity launches, so it starts already holding
        // location and storage access.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        User user = new User(); // logged in earlier as the seeded account
        user.userName = "13800000000";
        user.id = "1";
        // The user is stored before launch so the activity starts with a stored login.
        BaseSharedPreferences.getInstance(app).setUser(user);
        main = Backend.launch();
        home = page(0);
        // Waits for both the temperature text and at least one map marker, so every test starts
        // with weather and area warnings already shown.
        Backend.idleUntil(() -> text(home, R.id.tv_today_temp).length() > 0 && map(home).getMarkers().size() > 0);
    }

    @Test
    public void arrowsStepThroughLocatedAndFollowedAreasReloadingWeatherAndWarnings() {
        // The arrow icons swap to their "_u" variants at the ends of the area list, and the loop
        // below relies on that swap to stop.
        ImageView left = home.findViewById(R.id.ease_title_bar_with_arrow_left_arrow);
        ImageView right = home.findViewById(R.id.ease_title_bar_with_arrow_right_arrow);
        assertEquals("南京市/玄武区", title());
        assertTrue(shows(left, R.mipmap.arrow_left_u) && shows(right, R.mipmap.arrow_right));
        List<String> seen = new ArrayList<>();
        // Clicks right until its icon turns to arrow_right_u, recording title, temperature and
        // warning count after each step; here that takes exactly two steps, one per followed area.
        while (!shows(right, R.mipmap.arrow_right_u)) {
            right.performClick();
            Backend.idleFor(1500);
            seen.add(title() + " " + text(home, R.id.tv_today_temp) + " " + text(home, R.id.tv_count));
        }
        assertEquals(Arrays.asList("南京市/南京市 25° 5", "苏州市/苏州市 29° 2"), seen);
        ImageView air = home.findViewById(R.id.iv_air_quality);
        // The message "优" names the air quality that icon 1 is expected to stand for in the area
        // now shown.
        assertTrue("优", shows(air, R.mipmap.air_quality_1));
        assertTrue(shows(left, R.mipmap.arrow_left));
        // Two left clicks go back two areas to the located district, whose left arrow then shows
        // its end icon again.
        left.performClick();
        left.performClick();
        Backend.idleFor(1500);
        assertEquals("南京市/玄武区", title());
        assertTrue(shows(left, R.mipmap.arrow_left_u));
    }

    @Test
    public void weatherCardShowsRealWeatherAirQualityIconAndBackground() {
        // The seven fields are joined with spaces so a single assertion reports the whole card
        // when any field differs.
        assertEquals("多云 25° 19°~28° 60% 东南风3级 良 62", text(home, R.id.tv_today_weather) + " "
                + text(home, R.id.tv_today_temp) + " " + text(home, R.id.tv_today_temphl) + " "
                + text(home, R.id.tv_today_humidity) + " " + text(home, R.id.tv_today_wind) + " "
                + text(home, R.id.tv_air_quality) + " " + text(home, R.id.tv_pm25));
        assertTrue(shows(home.findViewById(R.id.iv_air_quality), R.mipmap.air_quality_2));
        ImageView bk = home.findViewById(R.id.iv_bk);
        // Pixel (1,1) of the served background file is the reference colour; near() allows for
        // decoding differences.
        int served = BitmapFactory.decodeFile("stubs/server/data/files/weather/duoyun.png").getPixel(1, 1);
        // The background arrives asynchronously, so this waits until the drawable is a bitmap
        // whose pixel matches the served file.
        Backend.idleUntil(() -> bk.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) bk.getDrawable()).getBitmap().getPixel(1, 1), served));
        assertTrue(near(((BitmapDrawable) bk.getDrawable()).getBitmap().getPixel(1, 1), served));
    }

    @Test
    public void forecastChartDrawsTheHighLineAboveTheLowLineFollowingTheFiveDays() {
        // The chart is drawn into an ARGB bitmap of its laid-out size so its line colours can be
        // searched pixel by pixel.
        View chart = home.findViewById(R.id.MixLineChartView);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int[] yellow = rows(bitmap, Color.YELLOW), blue = rows(bitmap, Color.BLUE);
        // rows() returns {MAX, MIN} when a colour is absent, so first <= last holds only when that
        // line was drawn.
        assertTrue("both lines drawn", yellow[0] <= yellow[1] && blue[0] <= blue[1]);
        // Screen y grows downward, so the yellow line's last row lying above the blue line's first
        // row means every high point is drawn above every low point.
        assertTrue("high line above low line", yellow[1] < blue[0]);
        assertTrue("highs 28,27,24,23,29 are not flat", yellow[1] - yellow[0] > 10);
    }

    @Test
    public void indicesAreAskedForTheAreaAndTheReplyLogged() {
        // The request entry is waited for first; the reply text is then expected in the same log.
        Backend.idleUntil(() -> Backend.logged("getWeatherIndex"));
        assertTrue(Backend.logged("穿衣指数"));
    }

    @Test
    public void newsMarqueeTapOpensTheNewsPage() {
        ViewGroup marquee = home.findViewById(R.id.marqueeview);
        // The marquee's first child holds the first headline and is the view a tap lands on.
        TextView first = (TextView) marquee.getChildAt(0);
        assertEquals("全省启动重大气象灾害（暴雨）四级应急响应", first.getText().toString());
        first.performClick();
        // Backend.nextStarted() returns the intent the tap started, which is checked for its
        // target class and its "data" extra.
        Intent intent = Backend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("data").contains("省气象局启动重大气象灾害"));
        // Building the page from that same intent checks that the headline text reaches the news
        // page title bar.
        WebViewActivity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(first.getText().toString(), ((TextView) page.findViewById(R.id.ease_title_bar_title)).getText().toString());
    }

    @Test
    public void areaWarningsShowCountButtonTextMarkerOutlineAndLocate() {
        RadioGroup buttons = home.findViewById(R.id.rg_select);
        // The located district has exactly one warning, so the count, the radio buttons and the
        // markers all show one.
        assertEquals("1", text(home, R.id.tv_count));
        assertEquals(1, buttons.getChildCount());
        // Index 1 of getCompoundDrawables() is the top drawable, which loads asynchronously, so
        // the icon is waited for before the text is checked.
        Backend.idleUntil(() -> ((TextView) buttons.getChildAt(0)).getCompoundDrawables()[1] != null);
        assertTrue(text(home, R.id.tv_warning_content).startsWith("玄武区气象台发布暴雨橙色预警信号"));
        assertEquals("玄武区气象台", text(home, R.id.tv_warning_org));
        assertEquals(View.GONE, home.findViewById(R.id.tv_noWarning).getVisibility());
        AMap map = map(home);
        assertEquals(1, map.getMarkers().size());
        assertEquals("暴雨橙色[2]", map.getMarkers().get(0).getTitle());
        assertTrue(hasBlueLine(map));
        // The camera is moved away to (34, 117) first so the locate click must visibly bring it
        // back to about 32.05 latitude at zoom 8.5.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(34, 117)));
        home.findViewById(R.id.iv_locate).performClick();
        assertEquals(32.05, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(8.5f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void rotationGoesOnFromThePickedWarningAndRestartsForANewArea() {
        // One right step reaches an area with five warnings, shown as five buttons and five
        // markers.
        home.findViewById(R.id.ease_title_bar_with_arrow_right_arrow).performClick();
        Backend.idleFor(1500);
        RadioGroup buttons = home.findViewById(R.id.rg_select);
        assertEquals(5, buttons.getChildCount());
        assertEquals(5, map(home).getMarkers().size());
        buttons.getChildAt(2).performClick();
        // After picking button 2, 61 seconds of looper time must advance the checked button to 3,
        // so rotation carries on from the pick rather than from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(buttons.getChildAt(3).getId(), buttons.getCheckedRadioButtonId());
        // Another right step reaches an area with two warnings; after locate and 61 seconds the
        // checked button is 1, so rotation started again from button 0.
        home.findViewById(R.id.ease_title_bar_with_arrow_right_arrow).performClick();
        Backend.idleFor(1500);
        assertEquals(2, buttons.getChildCount());
        home.findViewById(R.id.iv_locate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(buttons.getChildAt(1).getId(), buttons.getCheckedRadioButtonId());
    }

    @Test
    public void withoutDistrictAnswersTheMapsKeepTheirMarkersAndDrawNoOutline() throws Exception {
        // A static String[] field of the map library's district data is reached by reflection;
        // every entry is replaced by "|" so district searches return nothing.
        java.lang.reflect.Field field = Class.forName("com.amap.api.services.district.DistrictData").getDeclaredField("OUTLINES");
        field.setAccessible(true);
        String[] outlines = (String[]) field.get(null), kept = outlines.clone();
        Arrays.fill(outlines, "|"); // the district search finds nothing, as when offline
        try {
            // Relaunches because launch() has already loaded the outlines; main and home are
            // replaced so the helpers see the new activity.
            main = Backend.launch();
            home = page(0);
            View warn = page(1);
            Backend.idleUntil(() -> map(home).getMarkers().size() == 1 && map(warn).getMarkers().size() == 20);
            // The extra second lets any late outline or marker change settle before the counts and
            // lines are checked.
            Backend.idleFor(1000);
            assertEquals(20, map(warn).getMarkers().size());
            assertFalse(hasBlueLine(map(home)) || hasBlueLine(map(warn)));
        } finally {
            // The array is static and shared by every later test, so the saved entries are copied
            // back even when an assertion fails.
            System.arraycopy(kept, 0, outlines, 0, kept.length);
        }
    }

    @Test
    public void warningTabShowsProvinceMarkersOutlineAndCounts() {
        View warn = warningTab();
        // 2 + 10 + 8 = 20, the marker total that warningTab() waits for.
        assertEquals("2 10 8", text(warn, R.id.tv_count_province) + " " + text(warn, R.id.tv_count_city) + " "
                + text(warn, R.id.tv_count_county));
        assertEquals(View.GONE, warn.findViewById(R.id.tv_nodata).getVisibility());
        assertTrue(hasBlueLine(map(warn)));
    }

    @Test
    public void countTabsListTheirLevelsWarningsAndShowOnlyTheirMarkers() {
        View warn = warningTab();
        ListView list = warn.findViewById(R.id.ii_count_listview);
        int[] tabs = {R.id.ll_tab_province, R.id.ll_tab_city, R.id.ll_tab_county};
        String[] counts = {"2", "10", "8"};
        // Each tab opens the list, and both the list rows and the map markers must then equal that
        // tab's count, so the map shows only that tab's warnings.
        for (int i = 0; i < 3; i++) {
            warn.findViewById(tabs[i]).performClick();
            Backend.idleFor(300);
            assertEquals(View.VISIBLE, warn.findViewById(R.id.ll_count_listviewlayout).getVisibility());
            assertEquals(counts[i], String.valueOf(list.getAdapter().getCount()));
            assertEquals(counts[i], String.valueOf(map(warn).getMarkers().size()));
        }
        // After the loop the list holds the county tab, the last one clicked, so its eight rows
        // must name these eight county stations.
        List<Object> county = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) county.add(list.getAdapter().getItem(i));
        for (String place : new String[]{"玄武区", "秦淮区", "江宁区", "昆山市", "江阴市", "丰县", "响水县", "兴化市"})
            assertTrue(place, county.toString().contains(place + "气象台"));
        warn.findViewById(R.id.ii_count_nulllayout2).performClick();
        assertEquals(View.GONE, warn.findViewById(R.id.ll_count_listviewlayout).getVisibility());
    }

    @Test
    public void searchModeFiltersByTitleAndRegionThenRefreshAndLocate() {
        View warn = warningTab();
        warn.findViewById(R.id.left_layout).performClick();
        assertEquals(View.VISIBLE, warn.findViewById(R.id.ll_search).getVisibility());
        // Opening search mode hides the counts, and an empty search over all regions must give as
        // many markers as the three counts add up to.
        warn.findViewById(R.id.tv_search).performClick(); // empty title, region 全部: the warnings in force
        Backend.idleFor(2000);
        int inForce = 0;
        for (int id : new int[]{R.id.tv_count_province, R.id.tv_count_city, R.id.tv_count_county})
            inForce += Integer.parseInt(text(warn, id));
        assertEquals(inForce, map(warn).getMarkers().size());
        ((EditText) warn.findViewById(R.id.et_search)).setText("黄色");
        warn.findViewById(R.id.tv_search).performClick();
        // The title filter "黄色" leaves six markers; the region picks below narrow them to three.
        Backend.idleUntil(() -> map(warn).getMarkers().size() == 6);
        assertEquals(6, map(warn).getMarkers().size());
        // The menu's first child is the strip of drop-down headers: child 0 is the region menu and
        // child 1 the level menu.
        ViewGroup strip = (ViewGroup) ((ViewGroup) warn.findViewById(R.id.dropdownmenu)).getChildAt(0);
        strip.getChildAt(0).performClick();
        pick(warn.findViewById(R.id.left_list), R.id.leftlist_text, "南京市");
        pick(warn.findViewById(R.id.right_list), R.id.rightlist_text, "南京市");
        Backend.idleUntil(() -> map(warn).getMarkers().size() == 3);
        assertEquals("南京市", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(3, map(warn).getMarkers().size());
        // Clicking lll leaves search mode, and the count view becomes visible again.
        warn.findViewById(R.id.lll).performClick();
        assertEquals(View.VISIBLE, warn.findViewById(R.id.ll_count).getVisibility());
        // Zoom is changed to 10 first so the locate click must restore the province view at zoom
        // 6.8.
        map(warn).moveCamera(CameraUpdateFactory.zoomTo(10));
        warn.findViewById(R.id.iv_locate).performClick();
        assertEquals(6.8f, map(warn).getCameraPosition().zoom, 0.01);
        List<Marker> before = map(warn).getMarkers();
        warn.findViewById(R.id.iv_refresh).performClick();
        Backend.idleFor(2000);
        // Refreshing must replace the markers with new ones, so the list taken before cannot
        // contain them all.
        assertFalse(before.containsAll(map(warn).getMarkers()));
    }

    @Test
    public void levelPickFiltersTheNextSearch() {
        View warn = warningTab();
        warn.findViewById(R.id.left_layout).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) warn.findViewById(R.id.dropdownmenu)).getChildAt(0);
        strip.getChildAt(1).performClick();
        // The level list has no id, so levelList() finds it by searching the menu's view tree.
        pick(levelList(warn.findViewById(R.id.dropdownmenu)), R.id.tv_item, "红色");
        assertEquals("红色", ((TextView) strip.getChildAt(1)).getText().toString());
        warn.findViewById(R.id.tv_search).performClick();
        Backend.idleUntil(() -> map(warn).getMarkers().size() == 3);
        // Picking 红色 before searching limits the result to three markers, each titled with the
        // suffix 红色[1].
        for (Marker m : map(warn).getMarkers()) assertTrue(m.getTitle(), m.getTitle().endsWith("红色[1]"));
    }

    @Test
    public void markerTapOpensInfoWindowShareSendsTheWarningLinkAndButtonsOpenTheLists() {
        View warn = warningTab();
        // Opening the city tab limits the map to city markers, and the list is then closed so the
        // map can be tapped.
        warn.findViewById(R.id.ll_tab_city).performClick();
        warn.findViewById(R.id.ii_count_nulllayout2).performClick();
        AMap map = map(warn);
        Marker marker = null;
        for (Marker m : map.getMarkers()) if (m.getTitle().equals("暴雨黄色[3]")) marker = m;
        // Tapping the marker fills the info window, and the assertions below check its title and
        // snippet views.
        map.performMarkerClick(marker);
        Backend.idleFor(300);
        assertEquals("暴雨黄色[3]", text(warn, R.id.maplocation_title));
        assertTrue(text(warn, R.id.maplocation_snippet).startsWith("南京市气象台发布暴雨黄色预警信号"));
        warn.findViewById(R.id.ll_share).performClick();
        // The share dialog appears asynchronously and is waited for until it contains the WeChat
        // button.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        Backend.idleUntil(() -> Platform.lastShareParams != null);
        // The shared link must carry the tapped warning's task id, and the shared image must be a
        // non-empty file.
        assertTrue(Platform.lastShareParams.getUrl(), Platform.lastShareParams.getUrl().contains("taskId=W2003&"));
        assertTrue(new File(Platform.lastShareParams.getImagePath()).length() > 0);
        int[] buttons = {R.id.iv_list, R.id.iv_history, R.id.iv_notification};
        Class<?>[] screens = {WarnListActivity.class, HistoryActivity.class, NotificationActivity.class};
        // Each of the three buttons must start its own screen, checked in the order the arrays
        // pair them.
        for (int i = 0; i < 3; i++) {
            warn.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Backend.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void warningsAtTheSamePlaceAreShiftedApart() {
        // A standalone map view lets addWarningMarker run apart from any page's loaded warnings.
        AMap map = new TextureMapView(main).getMap();
        String icon = System.getProperty("js12379.server") + "/jsApp/files/signal/orange.png";
        List<Warning> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) list.add(new Warning());
        // All three warnings share one position and use an icon served by the local backend at the
        // js12379.server address.
        for (Warning w : list) { w.administration = "2"; w.imgname = icon; w.latLng = new LatLng(32.0, 119.0); }
        new MapDrawUtils(main, map).addWarningMarker(list);
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        // The i-th marker is shifted 0.07·i in both axes: (32.0, 119.0), (32.07, 119.07), (32.14,
        // 119.14).
        for (int i = 0; i < 3; i++) {
            assertEquals(32.0 + 0.07 * i, markers.get(i).getOptions().getPosition().latitude, 1e-9);
            assertEquals(119.0 + 0.07 * i, markers.get(i).getOptions().getPosition().longitude, 1e-9);
        }
    }

    // ---- helpers ----

    private View page(int i) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(i).performClick();
        // Switching tabs needs a short idle before the fragment's view is read.
        Backend.idleFor(300);
        // The bottom-navigation child i and the pager page i are taken to be the same tab;
        // getItem(i) supplies the fragment whose view is returned.
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private View warningTab() {
        View warn = page(1);
        // The warning tab is ready only when all 20 province markers and the blue outline are
        // present.
        Backend.idleUntil(() -> map(warn).getMarkers().size() == 20 && hasBlueLine(map(warn)));
        // The extra second and the second check catch markers that are added or removed after the
        // first wait ends.
        Backend.idleFor(1000);
        assertEquals(20, map(warn).getMarkers().size());
        return warn;
    }

    private static AMap map(View page) {
        return ((TextureMapView) page.findViewById(R.id.map)).getMap();
    }

    private static boolean hasBlueLine(AMap map) {
        // Outlines are drawn as blue polylines, so any polyline of exactly Color.BLUE counts as an
        // outline.
        for (Polyline p : map.getPolylines()) if (p.getOptions().getColor() == Color.BLUE) return true;
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        // Joins title and subtitle with "/", giving values such as 南京市/玄武区.
        return text(home, R.id.ease_title_bar_title) + "/" + text(home, R.id.ease_title_bar_with_arrow_sub);
    }

    /** Same colour up to Glide's RGB_565 decoding. */
    private static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red and ignore alpha; for example 0x336699
        // against 0x3A6093 differs by 6, 6 and 7 and counts as near, while any channel off by 9 or
        // more does not.
        for (int shift = 0; shift < 24; shift += 8) if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) return false;
        return true;
    }

    private static boolean shows(ImageView view, int res) {
        // Drawables loaded from the same resource share one constant state, so identity of
        // constant states shows which resource is displayed.
        return view.getDrawable() != null
                && view.getDrawable().getConstantState() == view.getResources().getDrawable(res).getConstantState();
    }

    /** First and last row holding a pixel of exactly this colour ({MAX, MIN} when none). */
    private static int[] rows(Bitmap bitmap, int color) {
        // The starting values stay {MAX, MIN} when no pixel matches, which makes first > last.
        int first = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color) {
                    first = Math.min(first, y);
                    // Rows are scanned top to bottom, so the latest matching row is always the
                    // lowest.
                    last = y;
                }
        return new int[]{first, last};
    }

    /** The level drop-down: the menu's ListView without an id. */
    private static ListView levelList(View v) {
        // Depth-first search returns the first ListView without an id and yields null when none
        // exists.
        if (v instanceof ListView && v.getId() == View.NO_ID) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = levelList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of this list whose text view textId reads label, as a user would. */
    private static void pick(ListView list, int textId, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no recycled view, so its text can be read even
            // when the row is not on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(text(row, textId))) {
                // The position is also passed as the id, which is enough for listeners that use
                // position only.
                list.performItemClick(row, i, i);
                Backend.idleFor(300);
                return;
            }
        }
        // Failing here names the missing label instead of letting a later assertion fail without a
        // clear cause.
        throw new AssertionError("no row " + label);
    }
}
