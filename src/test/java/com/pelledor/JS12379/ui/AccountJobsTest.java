/*
 * Drives the account screens end to end under Robolectric against a stub server that starts once
 * for the class. Each test launches or builds an activity, fills fields with type, taps buttons,
 * and reads back either the field's error (errorAfterTap) or the next toast (tapForToast). Moving
 * between screens goes through open, which checks the started intent's class, pauses the old
 * screen and builds the new one from that intent; back resumes the screen below. The logged-in
 * user lives in the preferences singleton across screens and tests, so loggedOut resets it before
 * each test. Accounts and feedback items are seeded by calling the User model directly, not
 * through the screens.
 */
package com.pelledor.JS12379.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelledor.JS12379.Backend;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.model.User;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Issue 9: login, register, forgotten and changed password, feedback, set-info (J26-J31). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Shared by every test. feedbackPageThatFailsIsAskedForAgain replaces it with the instance
     * Backend.whileDown returns, so later tests use that instance.
     */
    private static StubServer server;

    /**
     * The feedback answer delay in seconds. j30 sleeps past it so the seeded items already carry
     * an answer.
     */
    private static final long ANSWER_DELAY = 10;
    /**
     * Runs once for the class, so all tests share one server and its accounts. That is why each
     * test seeds a different phone number, from 13912340001 up.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("stubserver.answerDelay", String.valueOf(ANSWER_DELAY)); // feedback answered after 10 s
        server = Backend.start();
    }

    @Before
    public void loggedOut() {
        // The prefs singleton outlives a test (statics stay in the sandbox): log out as the app does.
        BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setUser(new User());
    }

    /**
     * Turns off the real draw traversals and view animations that j30 switches on, so they do not
     * carry over into the next test.
     */
    @After
    public void defaultFrames() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Covers the logged-out drawer and the required-field errors in order. A wrong password keeps
     * the screen open; a good login is then checked in prefs and in the drawer rows.
     */
    @Test
    public void j26LoginFromTheDrawer() throws Exception {
        MainActivity main = Backend.launch();
        main.openRightDrawer();
        Backend.idleFor(500);
        Backend.screenshot(main, "j26-drawer-logged-out");
        LoginActivity login = open(main, R.id.set_login, LoginActivity.class);
        Backend.screenshot(login, "j26-login");
        String required = login.getString(R.string.error_field_required);
        // With both fields empty only the name is flagged. The password error appears once the
        // name is filled.
        assertEquals(required, errorAfterTap(login, R.id.login, R.id.name));
        type(login, R.id.name, "13800000000");
        assertEquals(required, errorAfterTap(login, R.id.login, R.id.password));
        type(login, R.id.password, "wrong");
        // A rejection from the server shows as a toast, not a field error, and the login screen
        // stays open.
        assertEquals("用户名或密码错误", tapForToast(login, R.id.login));
        assertFalse(login.isFinishing());
        type(login, R.id.password, "123456");
        assertEquals("登录成功", tapForToast(login, R.id.login));
        assertTrue(login.isFinishing());
        BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(main);
        assertEquals("13800000000", prefs.getUser().userName);
        assertEquals("new", prefs.getUserId());
        // The stored area name must equal the address inside the o object of a direct login reply
        // for the same credentials.
        assertEquals(prefs.getAreaName(), login("13800000000", "123456").getJSONObject("o").getString("address"));
        // The login screen finishes itself. Resuming main is what lets the drawer show the
        // logged-in name checked below.
        back(main);
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.set_login)).getText().toString());
        // The logout, reset-password and feedback rows must all be visible once the user is logged
        // in.
        for (int row : new int[]{R.id.set_logout, R.id.tv_reset_pwd, R.id.set_feedback})
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        Backend.screenshot(main, "j26-drawer-logged-in");
    }

    /**
     * Walks through registration from the login screen. An invalid phone blocks the SMS request
     * and a valid one starts the countdown. Then come the group pick and the terms link, a submit
     * without agreement, a wrong code and the right code.
     */
    @Test
    public void j27RegisterFromLogin() throws Exception {
        MainActivity main = Backend.launch();
        main.openRightDrawer();
        LoginActivity login = open(main, R.id.set_login, LoginActivity.class);
        RegisterActivity reg = open(login, R.id.register, RegisterActivity.class);
        TextView sms = reg.findViewById(R.id.btn_smscode);
        assertEquals(reg.getString(R.string.get_sms_code), sms.getText().toString());
        // Seven digits fail the phone rule, so the button keeps its label and no countdown starts.
        type(reg, R.id.ed_phone, "1391234");
        assertEquals(reg.getString(R.string.error_invalid_phone), errorAfterTap(reg, R.id.btn_smscode, R.id.ed_phone));
        assertEquals(reg.getString(R.string.get_sms_code), sms.getText().toString());
        type(reg, R.id.ed_phone, "13912340001");
        assertEquals("发送成功", tapForToast(reg, R.id.btn_smscode));
        assertFalse(sms.isEnabled());
        // The countdown starts at 60 s. Accepting 59 and 58 as well covers ticks that pass before
        // the text is read.
        assertTrue(sms.getText().toString().matches("(60|59|58)s"));
        // The code the stub server issued for this phone, read back so the test can type it later.
        String code = server.lastCode("13912340001");
        assertNotNull(code);

        // Row 1 of the group pop-up is the group whose id is checked as G02 at the end.
        assertEquals("选择分组", pickGroup(reg, 1));
        assertEquals("气象信息员", ((TextView) reg.findViewById(R.id.tv_group)).getText().toString());
        reg.findViewById(R.id.tv_terms).performClick();
        // The terms link only starts the agreement screen; the test checks the intent and builds
        // nothing.
        assertEquals(AgreementActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());

        type(reg, R.id.tv_password, "pw0001");
        type(reg, R.id.tv_password_confirm, "pw0001");
        type(reg, R.id.et_name, "王五");
        // Chooses a code that cannot match the real one: 111111 if the server's code is 000000,
        // otherwise 000000.
        type(reg, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
        // The agreement check comes before the server is asked, so the wrong code is not reported
        // yet.
        assertEquals("请同意应用协议", tapForToast(reg, R.id.btn_register));
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals("注册失败：验证码错误", tapForToast(reg, R.id.btn_register));
        type(reg, R.id.et_smscode, code);
        Backend.screenshot(reg, "j27-register");
        assertEquals("注册成功", tapForToast(reg, R.id.btn_register));
        // A successful registration closes both the register screen and the login screen beneath
        // it.
        assertTrue(reg.isFinishing() && login.isFinishing());
        back(main);
        assertEquals("13912340001", ((TextView) main.findViewById(R.id.set_login)).getText().toString());
        User user = BaseSharedPreferences.getInstance(main).getUser();
        assertEquals("王五 G02", user.name + " " + user.groupId);
    }

    /**
     * Fills the form one field per step and asserts which error or toast each submit produces,
     * which pins down the order of the checks.
     */
    @Test
    public void registerChecksRunInTheCodesOrder() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String required = reg.getString(R.string.error_field_required);
        int submit = R.id.btn_register;
        assertEquals(required, errorAfterTap(reg, submit, R.id.ed_phone));
        type(reg, R.id.ed_phone, "12345678901"); // passes the SMS button's rule, not the register rule
        // This number fails the register rule, and that rule's message is the username tip, not
        // the invalid-phone error.
        assertEquals(reg.getString(R.string.username_tip), errorAfterTap(reg, submit, R.id.ed_phone));
        waitFor(() -> Backend.logged("用户名可用")); // each name check's reply in turn: the last one is kept
        type(reg, R.id.ed_phone, "13800000000");
        // Typing a registered number sets off another name check. Waiting for its reply makes it
        // the one kept for the final submit.
        waitFor(() -> Backend.logged("该用户名已被注册"));
        assertEquals(required, errorAfterTap(reg, submit, R.id.et_smscode));
        type(reg, R.id.et_smscode, "123456");
        assertEquals(required, errorAfterTap(reg, submit, R.id.tv_password));
        type(reg, R.id.tv_password, "pw");
        assertEquals(required, errorAfterTap(reg, submit, R.id.tv_password_confirm));
        type(reg, R.id.tv_password_confirm, "px");
        // Mismatched passwords are flagged on the first password field, not on the confirmation.
        assertEquals(reg.getString(R.string.error_equal_password), errorAfterTap(reg, submit, R.id.tv_password));
        type(reg, R.id.tv_password_confirm, "pw");
        assertEquals("请输入真实姓名", errorAfterTap(reg, submit, R.id.et_name));
        type(reg, R.id.et_name, "赵六");
        // The group and agreement checks report through toasts rather than field errors.
        assertEquals("请选择分组", tapForToast(reg, submit));
        pickGroup(reg, 0);
        assertEquals("请同意应用协议", tapForToast(reg, submit));
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals("该用户名已被注册", tapForToast(reg, submit)); // the name check as typed
    }

    /**
     * Seeds an account and resets its password from the login screen's forgotten-password link,
     * using the server's SMS code. It then logs in with the new password on that same login
     * screen.
     */
    @Test
    public void j28ForgotPasswordFromLogin() throws Exception {
        account("13912340003", "old003");
        MainActivity main = Backend.launch();
        main.openRightDrawer();
        LoginActivity login = open(main, R.id.set_login, LoginActivity.class);
        ForgetPwdActivity forget = open(login, R.id.reset_pwd, ForgetPwdActivity.class);
        type(forget, R.id.et_phone, "13912340003");
        assertEquals("发送成功", tapForToast(forget, R.id.btn_sendMsg));
        // After a successful send, the button stays disabled for the countdown.
        assertFalse(forget.findViewById(R.id.btn_sendMsg).isEnabled());
        type(forget, R.id.et_smscode, server.lastCode("13912340003"));
        type(forget, R.id.et_newpwd, "new003");
        type(forget, R.id.et_newpwd2, "new00");
        // Passwords that differ by one character are refused with the mismatch toast.
        assertEquals("请确认两次密码输入一致", tapForToast(forget, R.id.btn_resetPwd));
        type(forget, R.id.et_newpwd2, "new003");
        Backend.screenshot(forget, "j28-forget");
        assertEquals("找回成功，请重新登录", tapForToast(forget, R.id.btn_resetPwd));
        assertTrue(forget.isFinishing());
        // The login screen is resumed and reused rather than opened again.
        back(login);
        type(login, R.id.name, "13912340003");
        type(login, R.id.password, "new003");
        assertEquals("登录成功", tapForToast(login, R.id.login));
    }

    /**
     * Taps reset with an empty form, then fills one field per step and checks each message. It
     * ends with the server's reply for an unregistered number.
     */
    @Test
    public void forgotPasswordChecksEachField() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // An empty phone does two things: it shows a format toast and sets the required error on
        // the field.
        assertEquals("手机号格式不正确", tapForToast(forget, R.id.btn_resetPwd));
        assertEquals(forget.getString(R.string.error_field_required), ((TextView) forget.findViewById(R.id.et_phone)).getError());
        // Ten digits starting with 2 fail the SMS button's phone rule, so the button keeps its
        // label.
        type(forget, R.id.et_phone, "2391234567");
        assertEquals(forget.getString(R.string.error_invalid_phone), errorAfterTap(forget, R.id.btn_sendMsg, R.id.et_phone));
        assertEquals(forget.getString(R.string.get_sms_code), ((TextView) forget.findViewById(R.id.btn_sendMsg)).getText().toString());
        type(forget, R.id.et_phone, "13912349999");
        assertEquals("手机验证码不能为空", tapForToast(forget, R.id.btn_resetPwd));
        type(forget, R.id.et_smscode, "123456");
        assertEquals("请输入新密码", tapForToast(forget, R.id.btn_resetPwd));
        type(forget, R.id.et_newpwd, "pw");
        assertEquals("请再次输入新密码", tapForToast(forget, R.id.btn_resetPwd));
        type(forget, R.id.et_newpwd2, "pw");
        assertEquals("找回失败：该手机号未注册", tapForToast(forget, R.id.btn_resetPwd));
    }

    /**
     * Logs in, changes the password from the drawer, and checks that the app logs the user out.
     * The user id is empty, the login label is back, the reset row is gone, and the server accepts
     * the new password.
     */
    @Test
    public void j29ChangePasswordThenLoggedOut() throws Exception {
        account("13912340004", "old004");
        MainActivity main = Backend.launch();
        loginAs(main, "13912340004", "old004");
        main.openRightDrawer();
        ResetPwdActivity reset = open(main, R.id.tv_reset_pwd, ResetPwdActivity.class);
        Backend.screenshot(reset, "j29-reset");
        assertEquals("请输入旧密码", tapForToast(reset, R.id.btn_resetPwd));
        type(reset, R.id.et_oldPwd, "bad");
        type(reset, R.id.et_newPwd, "new004");
        // The wrong old password is not caught yet, because the checks on the new-password fields
        // run first.
        assertEquals("请再次输入新密码", tapForToast(reset, R.id.btn_resetPwd));
        type(reset, R.id.et_newPwd2, "new00");
        assertEquals("请确认两次密码输入一致", tapForToast(reset, R.id.btn_resetPwd));
        type(reset, R.id.et_newPwd2, "new004");
        // The server rejects the old password only once every on-screen check has passed.
        assertEquals("原密码错误", tapForToast(reset, R.id.btn_resetPwd));
        type(reset, R.id.et_oldPwd, "old004");
        assertEquals("修改成功，请重新登录", tapForToast(reset, R.id.btn_resetPwd));
        assertTrue(reset.isFinishing());
        // After logout, prefs reads back an empty user id.
        assertEquals("", BaseSharedPreferences.getInstance(main).getUserId());
        back(main);
        assertEquals("登录", ((TextView) main.findViewById(R.id.set_login)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_reset_pwd).getVisibility());
        assertTrue(login("13912340004", "new004").getBoolean("success"));
    }

    /**
     * Seeds 11 feedback items and waits out the answer delay. It then pages the list by push and
     * pull, submits blank and real text, and reopens the list to find the new item first and
     * unanswered.
     */
    @Test
    public void j30FeedbackListPagingAndSending() throws Exception {
        // Frames drawn and view animations run as on a device: the pull's spinner animation,
        // whose end calls onRefresh, needs both.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        account("13912340005", "pw005");
        feedback("13912340005", 11);
        // The moment every seeded item should be answered: now plus 10 × 1000 ms plus a 500 ms
        // margin, 10 500 ms ahead.
        long answered = System.currentTimeMillis() + ANSWER_DELAY * 1000 + 500;
        MainActivity main = Backend.launch();
        loginAs(main, "13912340005", "pw005");
        // Sleeps only the time still left after launch and login. Math.max keeps the sleep at zero
        // if those took longer.
        Thread.sleep(Math.max(0, answered - System.currentTimeMillis()));
        main.openRightDrawer();
        FeedbackActivity fb = open(main, R.id.set_feedback, FeedbackActivity.class);
        PullLoadMoreRecyclerView list = fb.findViewById(R.id.lv_feedback);
        RecyclerView rv = list.getRecyclerView();
        // The first page holds 10 of the 11 items.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        Backend.screenshot(fb, "j30-feedback");
        // Newest first: the eleventh seeded item heads the list.
        assertEquals("问：旧反馈11", row(rv, 0, R.id.tv_ask));
        assertTrue(row(rv, 0, R.id.tv_answer).startsWith("答：您的反馈已收到"));
        // Reaching the last row loads page 2, which holds only the eleventh, oldest item.
        rv.scrollToPosition(9); // push: page 2
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Back at the top so the pull gesture starts a refresh rather than a scroll.
        rv.scrollToPosition(0);
        Backend.idleFor(300);
        pull(list); // pull: page 1 again
        // A refresh replaces the list with page 1 instead of appending to it, so the count falls
        // back to 10.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        TextView text = fb.findViewById(R.id.feedback_et);
        // Text made only of spaces still counts as empty.
        text.setText("  ");
        assertEquals("内容不能为空", tapForToast(fb, R.id.right_layout));
        text.setText("预警推送太晚了");
        assertEquals("提交成功，感谢您的反馈", tapForToast(fb, R.id.right_layout));
        assertTrue(fb.isFinishing());
        back(main);
        FeedbackActivity again = open(main, R.id.set_feedback, FeedbackActivity.class);
        RecyclerView rv2 = ((PullLoadMoreRecyclerView) again.findViewById(R.id.lv_feedback)).getRecyclerView();
        // Still 10 rows, because the new item takes the first place on page 1.
        waitFor(() -> rv2.getAdapter().getItemCount() == 10);
        Backend.idleFor(300);
        assertEquals("问：预警推送太晚了", row(rv2, 0, R.id.tv_ask));
        // The new item shows the pending answer, because the server holds answers for
        // ANSWER_DELAY.
        assertEquals("答：处理中...", row(rv2, 0, R.id.tv_answer));
        Backend.screenshot(again, "j30-feedback-sent");
    }

    /**
     * Builds the feedback screen with a user put straight into prefs. Page 2 is made to fail while
     * the server is down, and the test checks that the same page is asked for again once a server
     * is back.
     */
    @Test
    public void feedbackPageThatFailsIsAskedForAgain() throws Exception {
        User user = new User();
        user.userName = "13912340007";
        BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        feedback(user.userName, 11);
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        PullLoadMoreRecyclerView list = fb.findViewById(R.id.lv_feedback);
        RecyclerView rv = list.getRecyclerView();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // whileDown returns the server to use afterwards, which replaces the shared field.
        server = Backend.whileDown(server, () -> {
            rv.scrollToPosition(9); // push: page 2 fails
            Backend.idleFor(1000);
            // Child 1 of the pull list is its footer, which must hide after the failed load.
            assertEquals("the footer goes", View.GONE, list.getChildAt(1).getVisibility());
        });
        feedback(user.userName, 11); // the new server's list
        // Scrolling up and then down again makes the list reach its end once more.
        rv.scrollToPosition(0);
        Backend.idleFor(300);
        rv.scrollToPosition(9); // push: page 2 again
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
    }

    /**
     * Starts the set-info screen directly with name and password extras and checks the phone
     * field's two errors. It then fills the form and checks the stored user and a server login
     * with the extras' credentials.
     */
    @Test
    public void j31SetInfoByExplicitIntent() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // The activity must be declared in the package so an explicit intent can reach it.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, SetInfoActivity.class), 0));
        Intent intent = new Intent(app, SetInfoActivity.class).putExtra("name", "13912340006").putExtra("password", "pw006");
        SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class, intent).setup().get();
        type(set, R.id.et_name, "钱七");
        type(set, R.id.et_company, "气象台");
        // Name and company are filled, so the phone field is the first one flagged.
        assertEquals(set.getString(R.string.error_field_required), errorAfterTap(set, R.id.btn_register, R.id.et_phone));
        type(set, R.id.et_phone, "1391234");
        assertEquals(set.getString(R.string.error_invalid_phone), errorAfterTap(set, R.id.btn_register, R.id.et_phone));
        type(set, R.id.et_phone, "13912340066");
        pickGroup(set, 2);
        Backend.screenshot(set, "j31-setinfo");
        assertEquals("注册成功", tapForToast(set, R.id.btn_register));
        assertTrue(set.isFinishing());
        User user = BaseSharedPreferences.getInstance(set).getUser();
        // The login name comes from the name extra and tel from the phone field. Row 2 of the
        // pop-up gives group G03.
        assertEquals("13912340006 13912340066 G03", user.userName + " " + user.tel + " " + user.groupId);
        assertTrue(login("13912340006", "pw006").getBoolean("success"));
    }

    // ---- helpers ----

    /** The server's reply to a login (not through the screen). */
    private static JSONObject login(String name, String password) {
        // login hands its answer to reply, and the test reads the JSON from what await returns.
        Backend.Reply reply = new Backend.Reply();
        User.login(RuntimeEnvironment.getApplication(), name, password, reply);
        return reply.await().json;
    }

    /** Taps BUTTON and returns the error shown on FIELD. */
    private static CharSequence errorAfterTap(Activity a, int button, int field) {
        // Taps through performClick and then reads the field's error. Null means no error was set.
        a.findViewById(button).performClick();
        return ((TextView) a.findViewById(field)).getError();
    }

    /** An account on the server (as the set-info form makes one: no SMS code). */
    private static void account(String phone, String password) {
        // LinkedHashMap keeps the form fields in the order they are put.
        LinkedHashMap<String, Object> form = new LinkedHashMap<>();
        form.put("loginName", phone);
        form.put("password", password);
        form.put("name", "测试");
        Backend.Reply reply = new Backend.Reply();
        User.addAppUser(RuntimeEnvironment.getApplication(), form, reply);
        // Fails the calling test at once if the server refuses to create the account.
        assertTrue(reply.await().json.optBoolean("success"));
    }

    /** N feedback items from this user, numbered from 1. */
    private static void feedback(String userName, int n) {
        // Items are sent one at a time and each is awaited, so they arrive in order 1 to n and
        // item n is the newest.
        for (int i = 1; i <= n; i++) {
            Backend.Reply sent = new Backend.Reply();
            User.setFeedback(RuntimeEnvironment.getApplication(), userName, "旧反馈" + i, sent);
            sent.await();
        }
    }

    /** Logs in from the drawer through the login screen. */
    private static void loginAs(MainActivity main, String name, String password) {
        main.openRightDrawer();
        LoginActivity login = open(main, R.id.set_login, LoginActivity.class);
        type(login, R.id.name, name);
        type(login, R.id.password, password);
        assertEquals("登录成功", tapForToast(login, R.id.login));
        back(main);
    }

    /** Taps the group button, picks row INDEX of the pop-up; returns the pop-up's title. */
    private static String pickGroup(Activity a, int index) {
        // The latest pop-up before the tap. An earlier group pop-up can still be the latest, so
        // the wait below looks for a different instance.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // or a field's error
        a.findViewById(R.id.btn_group).performClick();
        // Waits for a new PopupWindow object, not merely for any pop-up to exist.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        ((ListView) content.findViewById(R.id.simple_list_pop_window_list)).performItemClick(null, index, index);
        // Picking a row must close the pop-up before its title is read.
        assertFalse(pop.isShowing());
        return ((TextView) content.findViewById(R.id.simple_list_pop_window_title)).getText().toString();
    }

    /** A pull-down gesture on the list. */
    private static void pull(PullLoadMoreRecyclerView list) {
        // Child 0 of PullLoadMoreRecyclerView is the swipe layout that receives the gesture.
        View swipe = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Goes down at y 20, then makes 15 moves from y 40 to 600 in 40 px steps, each timed y ms
        // after the start, and lifts at 700 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Gives the spinner animation time to end and call the refresh listener.
        Backend.idleFor(1000);
    }

    /** Runs the main looper until the condition holds; fails if it never does. */
    private static void waitFor(Callable<Boolean> condition) {
        // The condition is checked again after idling, so a return without it holding fails with
        // "timed out".
        Backend.idleUntil(condition);
        try {
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            // Only exceptions thrown by the condition are wrapped here. The timeout AssertionError
            // is an Error, not an Exception, so it passes through unchanged.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the text of view id in the row bound at position. It fails if that row is not laid
     * out, which is why callers scroll and idle first.
     */
    private static String row(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", h);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Taps a view of FROM and builds the screen it starts (FROM pauses as on a device). */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // Lets the click's handler run before the started intent is read.
        Backend.idleFor(200);
        Intent next = Backend.nextStarted();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The pause happens before the new screen is built; back later resumes from through
        // callActivityOnResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        // Built from the exact started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The screen below comes back to the front. */
    private static void back(Activity below) {
        // Only onResume runs on below. The idle then lets whatever that posts take effect.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        Backend.idleFor(300);
    }

    /** Taps a view and returns the text of the toast that follows. */
    private static String tapForToast(Activity a, int id) {
        // Counting toasts, rather than only reading the latest one, avoids returning an older
        // toast that carries the same text.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        View view = ShadowToast.getLatestToast().getView(); // ToastUtils shows its own text view
        // A toast without a custom view falls back to its plain text.
        return view == null ? ShadowToast.getTextOfLatestToast() : text(view);
    }

    /**
     * A depth-first search that returns the first TextView's text, or null if the tree has none.
     * The loop condition checks for ViewGroup on each pass, so a leaf that is not a TextView ends
     * at once.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = text(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /**
     * setText fires the field's text watchers, which the register form's name check relies on.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
