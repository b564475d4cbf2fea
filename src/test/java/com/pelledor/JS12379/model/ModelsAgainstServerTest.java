/*
 * Runs the models' request methods against a StubServer that is started once for the class, and
 * checks the replies with the models' parsers. Backend.start points the client at the server's
 * port. Each Reply collects either the JSON or the error, and await runs the main looper until one
 * arrives. The tests cover registration and login with the SMS code the server last issued,
 * warning filters and per-code counts, and paging and filtering of warning history and notices.
 */
package com.pelledor.JS12379.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.Backend.Reply;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.db.City;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The models' own requests against the stand-in backend, read back with the models' own parsers. */
@RunWith(RobolectricTestRunner.class)
public class ModelsAgainstServerTest {
    private static StubServer server;
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity to use as
     * the Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void startServer() {
        // The server address goes into system properties here, before any test runs a request,
        // because it must be set before the client configuration loads.
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registerWithTheSmsCodeThenLoginStoresTheUser() throws Exception {
        // The SMS reply is not awaited; the test waits instead until the server has recorded a
        // code for the number.
        User.sendSms(activity, "13912345678", new Reply());
        Backend.idleUntil(() -> server.lastCode("13912345678") != null);
        LinkedHashMap<String, Object> form = new LinkedHashMap<>();
        form.put("loginName", "13912345678");
        form.put("password", "pw1234");
        form.put("name", "张三");
        form.put("groupId", "G01");
        form.put("token", "");
        form.put("address", "玄武区");
        // The code is read back from the server, so registration sends exactly the code it issued.
        form.put("code", server.lastCode("13912345678"));
        Reply register = new Reply();
        User.addAppUser(activity, form, register);
        assertTrue(register.await().json.getBoolean("success"));

        // A wrong password still gets a JSON reply, so the failure comes through finish, with
        // success false and a message, not through error.
        Reply wrong = new Reply();
        User.login(activity, "13912345678", "nope", wrong);
        assertFalse(wrong.await().json.getBoolean("success"));
        assertEquals("用户名或密码错误", wrong.json.getString("msg"));

        Reply login = new Reply();
        User.login(activity, "13912345678", "pw1234", login);
        assertTrue(login.await().json.getBoolean("success"));
        List<User> parsed = User.getUserInfo(activity, login.json);
        assertEquals(1, parsed.size());
        assertEquals("13912345678", parsed.get(0).loginName);
        User stored = BaseSharedPreferences.getInstance(activity).getUser();
        assertEquals("13912345678", stored.loginName);
        assertEquals("张三", stored.name);
        assertEquals("", stored.password); // not kept on the device
    }

    @Test
    public void warningsAreFilteredByLevelAndAreaAndCountedPerAreaCode() throws Exception {
        // The area names come from the local city table, so a warning in an area outside Nanjing
        // fails the check below.
        List<String> nanjing = new ArrayList<>();
        for (City c : City.getCityMapByCityName(null).get("南京市")) {
            nanjing.add(c.areaName);
        }
        Reply sorted = new Reply();
        // Every warning returned must have the requested level and an area inside the requested
        // city.
        Warning.getWarnListBySort(activity, "", "橙色", "南京市", sorted);
        List<Warning> orange = Warning.getWarnList(activity, sorted.await().json);
        assertFalse(orange.isEmpty());
        for (Warning w : orange) {
            assertEquals("橙色", w.levelname);
            assertTrue(w.areaname, nanjing.contains(w.areaname));
        }

        Reply xuanwu = new Reply();
        Warning.getWarnList(activity, "玄武区", xuanwu);
        int inXuanwu = Warning.getWarnList(activity, xuanwu.await().json).size();
        Reply counts = new Reply();
        // Both codes go in one quoted, comma-separated string; the reply is parsed into a map
        // keyed by code.
        Warning.getWarnNumList(activity, "'320102000000','320100000000'", counts);
        Map<String, Warning> byCode = Warning.getWarnNumList(activity, counts.await().json);
        // The first code's total must equal the number of warnings listed for 玄武区, which ties that
        // code to that area.
        assertEquals(String.valueOf(inXuanwu), byCode.get("320102000000").total);
        Reply current = new Reply();
        Warning.getCurWarn(activity, "玄武区", current);
        List<Warning> inForce = Warning.getWarnList(activity, current.await().json);
        assertEquals(inXuanwu, inForce.size());
        for (Warning w : inForce) assertEquals("玄武区", w.areaname);
        // The second code's total must only be no less than the area's count.
        assertTrue(Integer.parseInt(byCode.get("320100000000").total) >= inXuanwu);
    }

    @Test
    public void historyAndNoticesPageAndFilter() throws Exception {
        Reply page1 = new Reply();
        WarningHistoryBean.getData(activity, null, "全部", null, null, "1", page1);
        // History replies are parsed with fastjson into WarningHistoryListBean; the last argument
        // is the page, given as a string.
        List<WarningHistoryBean> first = JSON.parseObject(page1.await().json.toString(), WarningHistoryListBean.class).getmBeans();
        Reply page2 = new Reply();
        WarningHistoryBean.getData(activity, null, "全部", null, null, "2", page2);
        List<WarningHistoryBean> second = JSON.parseObject(page2.await().json.toString(), WarningHistoryListBean.class).getmBeans();
        assertEquals(10, first.size());
        assertEquals(10, second.size());
        // Both pages are full at 10 rows, and their different first titles show that page 2 does
        // not repeat page 1.
        assertNotEquals(first.get(0).getTitle(), second.get(0).getTitle());
        Reply red = new Reply();
        // With 红色 and "1" as filters, only rows whose level is "1" may come back.
        WarningHistoryBean.getData(activity, null, "红色", "1", null, "1", red);
        List<WarningHistoryBean> reds = JSON.parseObject(red.await().json.toString(), WarningHistoryListBean.class).getmBeans();
        assertFalse(reds.isEmpty());
        for (WarningHistoryBean b : reds) {
            assertEquals("1", b.getLevel());
        }

        Reply notices = new Reply();
        // The 0 and 10 act as offsets: the first call returns 10 notices and the second returns
        // the rest of totalLength.
        NotificationBean.getData(activity, null, null, 0, notices);
        NotificationListBean all = JSON.parseObject(notices.await().json.toString(), NotificationListBean.class);
        assertEquals(10, all.getDataList().size());
        Reply rest = new Reply();
        NotificationBean.getData(activity, null, null, 10, rest);
        int total = Integer.parseInt(all.getTotalLength());
        assertEquals(total - 10, JSON.parseObject(rest.await().json.toString(), NotificationListBean.class).getDataList().size());
        Reply none = new Reply();
        // A title that matches nothing gives an empty data list rather than an error.
        NotificationBean.getData(activity, "没有这样的标题", null, 0, none);
        assertTrue(JSON.parseObject(none.await().json.toString(), NotificationListBean.class).getDataList().isEmpty());
    }
}
