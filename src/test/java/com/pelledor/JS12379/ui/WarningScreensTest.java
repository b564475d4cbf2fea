/*
 * Opens each warning-tab screen from MainActivity and checks paging, pull-to-refresh, search and
 * drop-down filters against a StubServer. Helpers drive the UI as a user would: real touch
 * sequences for pulling, scrolling to the last row for load more, and clicking drop-down rows.
 * Rows are read back through the adapters, so rows off screen count too. pullWhileDown swaps the
 * shared server for a new one after running a pull while it is down.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.adapter.WarnListAdapter;
import com.pelledor.JS12379.model.Warning;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.yyydjk.library.DropDownMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/**
 * The warning tab's three screens (J19 warning list, J20 history, J21 notices), each opened from its
 * button on the warning tab, against the stand-in server (23 current warnings, 3 of them expired;
 * 56 history warnings; 17 notices).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarningScreensTest {
    /**
     * Replaced by pullWhileDown with the server that Backend.whileDown returns, so it always holds
     * the current running instance.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = Backend.start();
    }

    /** Launches the app, goes to the warning tab, taps the button and opens the screen it starts. */
    private static <T extends Activity> T open(Class<T> cls, int button) {
        MainActivity main = Backend.launch();
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(1).performClick();
        Backend.idleFor(300);
        main.findViewById(button).performClick();
        Intent intent = Backend.nextStarted();
        while (!intent.getComponent().getClassName().equals(cls.getName())) intent = Backend.nextStarted();
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        Backend.idleFor(1500);
        return screen;
    }

    private static void idle() {
        Backend.idleFor(800);
    }

    /** Drags the pull-to-refresh layout down and lets go; its spinner animation runs as it is drawn. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // All events share down time t, and each event time grows with y. The move steps go from
        // 40 to 610 in steps of 30, so 20 moves end where ACTION_UP lets go at 610.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 610; y += 30)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
        View root = layout.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing uses AttachInfo.mDrawingTime as the animation clock. Setting it to the current
        // uptime before each draw lets the spinner's animation advance.
        Field attach = View.class.getDeclaredField("mAttachInfo"), drawingTime;
        attach.setAccessible(true);
        (drawingTime = attach.getType().getDeclaredField("mDrawingTime")).setAccessible(true);
        Object info = attach.get(root);
        // Ten frames 100 ms apart: about one second of animation, followed by idle() for the
        // refresh reply.
        for (int i = 0; i < 10; i++) {
            drawingTime.set(info, SystemClock.uptimeMillis());
            root.draw(canvas);
            Backend.idleFor(100);
        }
        idle();
    }

    private static void pull(PullLoadMoreRecyclerView list) throws Exception {
        // The list is scrolled to the top first, because the refresh layout only reacts to a pull
        // when its content is at the top.
        list.getRecyclerView().scrollToPosition(0);
        idle();
        // The PullLoadMoreRecyclerView's first child is its SwipeRefreshLayout.
        pull((SwipeRefreshLayout) list.getChildAt(0));
    }

    /** Pulls the list while the server is down: the spinner stops. Then the server comes back. */
    private static void pullWhileDown(PullLoadMoreRecyclerView list) throws Exception {
        // The pull runs while the server is down. The spinner must stop even though the request
        // failed.
        server = Backend.whileDown(server, () -> {
            pull(list);
            assertFalse("the spinner stops", ((SwipeRefreshLayout) list.getChildAt(0)).isRefreshing());
        });
    }

    /** Scrolls the list to its last row (load more). */
    private static void toEnd(PullLoadMoreRecyclerView list) {
        // Scrolling to the last position is what triggers loading the next page.
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
        idle();
    }

    /** Opens a drop-down tab, taps the rows showing texts (last list first), then checks that the menu closed. */
    private static void pick(DropDownMenu menu, int tab, String... texts) {
        // The menu's first child is the bar of tab labels; tab picks the label by index.
        TextView tabView = (TextView) ((LinearLayout) menu.getChildAt(0)).getChildAt(tab);
        // Lists already visible before the tab opens belong to the screen, not the menu. Removing
        // them leaves only the menu's lists.
        List<ListView> content = visibleLists(menu, new ArrayList<>());
        tabView.performClick();
        idle();
        List<ListView> lists = visibleLists(menu, new ArrayList<>());
        lists.removeAll(content);
        // Reversed so the last list is searched first. A text found there, such as 苏州市 in a nested
        // list, is clicked in that list rather than in an earlier one.
        Collections.reverse(lists);
        for (String text : texts) {
            View hit = null;
            // hit is kept only when the row shows the text, and a hit stops the search in every
            // remaining list. So each text clicks at most one row, the first found.
            for (ListView list : lists)
                for (int i = 0; i < list.getAdapter().getCount() && hit == null; i++)
                    if (shows(hit = list.getAdapter().getView(i, null, list), text)) list.performItemClick(hit, i, i);
                    else hit = null;
            assertTrue("no row " + text, hit != null);
            idle();
        }
        // The menu has closed once the visible lists are back to the ones seen before opening it.
        assertEquals("menu closed", content, visibleLists(menu, new ArrayList<>()));
        // After closing, the tab's label shows the last text picked.
        assertEquals(texts[texts.length - 1], tabView.getText().toString());
    }

    private static List<ListView> visibleLists(View v, List<ListView> out) {
        // Any view not VISIBLE is skipped with its whole subtree, so hidden menu lists are not
        // collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleLists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static boolean shows(View v, String text) {
        // Depth-first: true as soon as any TextView in the tree shows exactly that text.
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static List<Warning> rows(ListView list) {
        Adapter a = list.getAdapter();
        // The ListView wraps its adapter when it has headers or footers, so the wrapper is
        // unwrapped to reach the WarnListAdapter.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return new ArrayList<>(((WarnListAdapter) a).getItem());
    }

    /** The text in view id of every row the list's adapter shows. */
    @SuppressWarnings("unchecked")
    private static List<String> column(PullLoadMoreRecyclerView list, int id) {
        RecyclerView rv = list.getRecyclerView();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position, using view type 0, so rows that
            // are not on screen are read too.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, 0);
            adapter.onBindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** How many different rows (title and date) the list shows. */
    private static int distinct(PullLoadMoreRecyclerView list) {
        List<String> titles = column(list, R.id.tv_title), dates = column(list, R.id.tv_date);
        HashSet<String> rows = new HashSet<>();
        // A row is keyed by title plus date, so the count drops whenever a page repeats rows.
        for (int i = 0; i < titles.size(); i++) rows.add(titles.get(i) + dates.get(i));
        return rows.size();
    }

    /** Types text into the search field and taps the search button. */
    private static void search(Activity screen, int field, int button, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        idle();
    }

    private static void allStartWith(List<String> texts, String part) {
        for (String s : texts) assertTrue(s + " starts with " + part, s.startsWith(part));
    }

    @Test
    public void warnListShowsPagesSearchesAndFilters() throws Exception {
        WarnListActivity screen = open(WarnListActivity.class, R.id.iv_list);
        ListView list = screen.findViewById(R.id.listView);
        // The first page holds 20 rows; the next load brings the remaining 3 of the 23.
        assertEquals(20, rows(list).size());
        Backend.screenshot(screen, "J19-warnlist");
        list.setSelection(list.getCount() - 1);
        idle();
        List<Warning> all = rows(list);
        HashSet<String> keys = new HashSet<>();
        for (Warning w : all) keys.add(w.keyId);
        assertEquals(23, all.size());
        assertEquals("no row twice", 23, keys.size());
        list.setSelection(list.getCount() - 1);
        idle();
        // The second page returned only 3 rows, fewer than 20, so reaching the end again loads
        // nothing more.
        assertEquals("a short page ends load-more", 23, rows(list).size());
        Backend.screenshot(screen, "J19-warnlist-end");
        int grey = screen.getResources().getColor(R.color.text_invalid);
        for (int i = 0; i < all.size(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
            // Each row's name is grey exactly when its iseffect is "0"; the row's title labels any
            // failure.
            assertEquals(all.get(i).title, "0".equals(all.get(i).iseffect), name.getCurrentTextColor() == grey);
        }
        list.setSelection(0);
        idle();
        pull((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshView));
        // A refresh replaces the list with page 1 rather than adding to it.
        assertEquals("a refresh starts at page 1", 20, rows(list).size());
        list.setSelection(list.getCount() - 1);
        idle();
        assertEquals("and loads more again", 23, rows(list).size());
        search(screen, R.id.ease_title_bar_with_search_edit, R.id.right_layout, "暴雨");
        assertEquals(4, rows(list).size());
        for (Warning w : rows(list)) assertTrue(w.title.contains("暴雨"));
        ((EditText) screen.findViewById(R.id.ease_title_bar_with_search_edit)).setText("");
        DropDownMenu menu = screen.findViewById(R.id.dropDownMenu);
        // 苏州市 is picked twice, in both lists the area tab opens. Its results include 苏州市 and 昆山市.
        pick(menu, 0, "苏州市", "苏州市");
        HashSet<String> areas = new HashSet<>();
        for (Warning w : rows(list)) areas.add(w.areaname);
        assertEquals(new HashSet<>(Arrays.asList("苏州市", "昆山市")), areas);
        pick(menu, 1, "红色");
        assertEquals(1, rows(list).size());
        assertEquals("红色", rows(list).get(0).levelname);
        // 全部 clears the area but keeps the 红色 level filter, so three red warnings remain.
        pick(menu, 0, "全部");
        assertEquals(3, rows(list).size());
        for (Warning w : rows(list)) assertEquals("红色", w.levelname);
        search(screen, R.id.ease_title_bar_with_search_edit, R.id.right_layout, "没有这样的预警");
        assertEquals(0, rows(list).size());
    }

    @Test
    public void historyPagesByPageNumberAndEachFilterRefetches() throws Exception {
        HistoryActivity screen = open(HistoryActivity.class, R.id.iv_history);
        PullLoadMoreRecyclerView list = screen.findViewById(R.id.rv_history);
        List<String> first = column(list, R.id.tv_title);
        // History pages hold 10 rows each, so scrolling to the end once gives 20 different rows.
        assertEquals(10, first.size());
        Backend.screenshot(screen, "J20-history");
        toEnd(list);
        assertEquals("page 2 follows page 1", 20, column(list, R.id.tv_title).size());
        assertEquals(20, distinct(list));
        pull(list);
        // Refreshing brings back exactly the first page's titles, in the same order.
        assertEquals(first, column(list, R.id.tv_title));
        DropDownMenu menu = screen.findViewById(R.id.dropDownMenu);
        pick(menu, 1, "红色");
        assertEquals(5, column(list, R.id.tv_title).size());
        for (String title : column(list, R.id.tv_title)) assertTrue(title.contains("红色"));
        pick(menu, 2, "失效");
        assertEquals(2, column(list, R.id.tv_title).size());
        pick(menu, 1, "全部");
        assertEquals("全部 clears the level", 10, column(list, R.id.tv_title).size());
        pick(menu, 2, "有效");
        // The first seven characters of the first row's date are used as the label of the month
        // option to pick.
        String month = column(list, R.id.tv_date).get(0).substring(0, 7);
        pick(menu, 3, month);
        assertFalse(column(list, R.id.tv_date).isEmpty());
        allStartWith(column(list, R.id.tv_date), month);
        // 无锡市 is chosen in one list and 江阴市 in the other, leaving one row located in 江阴市.
        pick(menu, 0, "无锡市", "江阴市");
        assertEquals(Collections.singletonList("江阴市"), column(list, R.id.tv_locate));
        Backend.screenshot(screen, "J20-history-filtered");
        // The 失效 status combined with the filters still set leaves no rows.
        pick(menu, 2, "失效");
        assertEquals(0, column(list, R.id.tv_title).size());
    }

    @Test
    public void historyLoadsFilteredPagesUntilAShortOne() throws Exception {
        HistoryActivity screen = open(HistoryActivity.class, R.id.iv_history);
        PullLoadMoreRecyclerView list = screen.findViewById(R.id.rv_history);
        toEnd(list);
        pick(screen.findViewById(R.id.dropDownMenu), 2, "失效");
        // The list had two pages before; a new filter starts again at page 1.
        assertEquals("a filter starts at page 1", 10, column(list, R.id.tv_title).size());
        for (int i = 0; i < 4; i++) toEnd(list);
        // Four more scrolls load 10, 10 and 6 rows. The fourth gets nothing after the short page.
        assertEquals("36 expired warnings: 10 + 10 + 10 + 6, then no more", 36, column(list, R.id.tv_title).size());
        assertEquals(36, distinct(list));
        // After the failed pull, a pull with the server back returns the filtered first page of
        // 10.
        pullWhileDown(list);
        pull(list);
        assertEquals(10, column(list, R.id.tv_title).size());
    }

    @Test
    public void noticesPageBySearchAndMonth() throws Exception {
        NotificationActivity screen = open(NotificationActivity.class, R.id.iv_notification);
        PullLoadMoreRecyclerView list = screen.findViewById(R.id.rv_notification);
        View nodata = screen.findViewById(R.id.nodata);
        assertEquals(10, column(list, R.id.tv_title).size());
        assertEquals(View.GONE, nodata.getVisibility());
        Backend.screenshot(screen, "J21-notices");
        toEnd(list);
        // The 17 notices come as a page of 10 and a page of 7; the short page stops further loads.
        assertEquals(17, column(list, R.id.tv_title).size());
        assertEquals(17, distinct(list));
        toEnd(list);
        assertEquals("a short page ends paging", 17, column(list, R.id.tv_title).size());
        pull(list);
        assertEquals(10, column(list, R.id.tv_title).size());
        search(screen, R.id.et_search, R.id.btn_search, "高温");
        assertEquals(Collections.singletonList("关于加强高温天气劳动保护的通知"), column(list, R.id.tv_title));
        Spinner months = screen.findViewById(R.id.btn_start_date);
        // The 13 entries are a placeholder at index 0, 选择月份, followed by twelve months.
        assertEquals(13, months.getCount());
        months.setSelection(12);
        idle();
        // The month is applied together with the current search, so 高温 in that month finds nothing
        // and the no-data view appears.
        assertEquals("the search stays with the month", 0, column(list, R.id.tv_title).size());
        assertEquals(View.VISIBLE, nodata.getVisibility());
        assertEquals("选择月份", months.getItemAtPosition(0));
        // Choosing the placeholder clears the month but keeps the search, so the single match
        // returns.
        months.setSelection(0);
        idle();
        assertEquals(1, column(list, R.id.tv_title).size());
        assertEquals(View.GONE, nodata.getVisibility());
        String month = column(list, R.id.tv_date).get(0).substring(0, 7);
        search(screen, R.id.et_search, R.id.btn_search, "");
        // Finds the spinner index whose label equals the month taken from the first row's date.
        int m = 0;
        while (!months.getItemAtPosition(m).equals(month)) m++;
        months.setSelection(m);
        idle();
        assertFalse(column(list, R.id.tv_date).isEmpty());
        allStartWith(column(list, R.id.tv_date), month);
        search(screen, R.id.et_search, R.id.btn_search, "没有这样的通知");
        assertEquals(0, column(list, R.id.tv_title).size());
        assertEquals(View.VISIBLE, nodata.getVisibility());
        Backend.screenshot(screen, "J21-notices-empty");
        // After a failed pull, an empty search still keeps the chosen month filter.
        pullWhileDown(list);
        search(screen, R.id.et_search, R.id.btn_search, "");
        allStartWith(column(list, R.id.tv_date), month);
        assertEquals(View.GONE, nodata.getVisibility());
    }
}
