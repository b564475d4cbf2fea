/*
 * Sends account-related requests and parses their JSON replies into User objects. Each request
 * method builds an ordered parameter map and starts a POST with the caller's callback, and the
 * parser of the same name is applied to the reply. getUserInfo saves the parsed user in
 * BaseSharedPreferences, and changeAddress, saveSinglePushResult and addAttention read that stored
 * user back, so they rely on a user having been saved first. The same class also carries group
 * rows and version data, filling only the fields each reply provides.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;
import com.pelledor.JS12379.base.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名:User.java
 * 功能:用户对象
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue", "UnusedDeclaration"})
public class User extends BaseObject {
    /**
     * 用户名
     */
    public String userName = "";
    /**
     * 密码
     */
    public String password = "";
    /**
     * 用户id
     */
    public String id = "";
    /**
     * 群组SEQ
     */
    public String SEQ = "";
    /**
     * 群组ID
     */
    public String GROUP_ID = "";
    /**
     * 群组名
     */
    public String GROUP_NAME = "";
    /**
     * 版本号
     */
    public String version = "";
    /**
     * 下载地址
     */
    public String dowsUrl = "";
    /**
     * 介绍
     */
    public String info = "";

    /**
     * 住址
     */
    public String address = "";

    /**
     * 身份证
     */
    public String card = "";

    /**
     * 部门信息
     */
    public String depart = "";

    /**
     * 工号
     */
    public String empId = "";

    /**
     * 群组id
     */
    public String groupId = "";

    /**
     * 登录名
     */
    public String loginName = "";

    /**
     * 名字
     */
    public String name = "";

    /**
     * 职位
     */
    public String position = "";

    /**
     * 手机号
     */
    public String tel = "";

    /**
     * token
     */
    public String token = "";

    /**
     * 获取用户信息
     */
    public static List<User> getUserInfo(final Context context, JSONObject json) throws JSONException {
        // The returned list holds at most one User.
        List<User> users = new ArrayList<>();
        User user = new User();
        JSONObject o = json.getJSONObject("o");
        if (o != null) {

            // loginName is copied into both userName and loginName; the methods that send userName
            // later read it from the stored copy of this object.
            user.userName = getJsonString(o, "loginName");
            user.address = getJsonString(o, "address");
            user.card = getJsonString(o, "card");
            user.depart = getJsonString(o, "depart");
            user.empId = getJsonString(o, "empId");
            user.groupId = getJsonString(o, "groupId");
            user.loginName = getJsonString(o, "loginName");
            user.name = getJsonString(o, "name");
            user.position = getJsonString(o, "position");
            user.tel = getJsonString(o, "tel");
            user.token = getJsonString(o, "token");
            user.password = getJsonString(o, "password");
            // 标识当前新的用户
            user.id = "new";
            // The user is persisted before returning; changeAddress, saveSinglePushResult and
            // addAttention later read userName or empId from this stored user.
            BaseSharedPreferences.getInstance(context).setUser(user);
            users.add(user);
        }

        return users;
    }

    /**
     * 登录
     */
    public static void login(Context context, String userName, String password, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        // token and location come from shared preferences, so they carry whatever was saved there
        // before login is called.
        params.put("token", BaseSharedPreferences.getInstance(context).getToken());
        params.put("location", BaseSharedPreferences.getInstance(context).getAreaName());
        new POST(context, ClientConfig.loginAppUser, params, true, false, onNetCallBack);
    }

    /**
     * 登录解析
     */
    public static User login(final Context context, JSONObject json) throws JSONException {
        User user = new User();

        // Without a true "success" flag the returned User keeps id as the empty string, so an
        // empty id marks a reply not flagged as success.
        if (getJsonBoolean(json, "success")) {
            JSONObject o = json.getJSONObject("o");
            user.id = getJsonString(o, "id");
        }
        return user;
    }

    /**
     * 修改密码
     */
    public static void changePwd(Context context, String userName, String oldPwd, String newPwd, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        new POST(context, ClientConfig.changePWD, params, true, false, onNetCallBack);
    }

    /**
     * 忘记密码修改密码
     */
    public static void forgetPwd(Context context, String userName, String smsCode, String newPwd, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("code", smsCode);
        params.put("newPwd", newPwd);
        new POST(context, ClientConfig.forgetPWD, params, true, false, onNetCallBack);
    }

    /**
     * 发送验证码
     */
    public static void sendSms(final Context context, String phoneNum, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("phoneNum", phoneNum);
        new POST(context, ClientConfig.sendSmsRegister, params, false, false, onNetCallBack);
    }

    /**
     * 发送验证码解析
     */
    public static boolean sendSms(Context context, JSONObject json) throws JSONException {
        // The reply is not read: this always returns true, whatever json holds.
        return true;
    }

    /**
     * 检测名称
     */
    public static void checkLoginName(Context context, String loginName, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", loginName);
        new POST(context, ClientConfig.checkLoginName, params, false, false, onNetCallBack);
    }

    /**
     * 获取群组信息
     */
    public static void getGroup(Context context, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The body carries one placeholder entry instead of an empty map.
        params.put(" ", " ");
        new POST(context, ClientConfig.getGroup, params, false, false, onNetCallBack);
    }

    /**
     * 意见反馈
     */
    public static void setFeedback(Context context, String userName, String content, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);// 用户名
        params.put("content", content);// 反馈内容
        new POST(context, ClientConfig.setFeedback, params, false, false, onNetCallBack);
    }

    /**
     * 解析群组信息
     */
    public static List<User> getGroup(Context context, JSONObject json) throws JSONException {
        List<User> users = new ArrayList<>();
        // Each row yields a separate User with only SEQ, GROUP_ID and GROUP_NAME set; all other
        // fields stay empty.
        JSONArray rows = json.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            User user = new User();
            JSONObject row = rows.getJSONObject(i);
            user.SEQ = getJsonString(row, "SEQ");
            user.GROUP_ID = getJsonString(row, "GROUP_ID");
            user.GROUP_NAME = getJsonString(row, "GROUP_NAME");
            users.add(user);
        }
        return users;
    }

    public static void changeAddress(Context context, NetUtils.onNetCallBack onNetCallBack) {

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Needs a user already stored in preferences, such as the one saved by getUserInfo; the
        // area name is the same value login sends as location.
        params.put("userName", BaseSharedPreferences.getInstance(context).getUser().userName);
        params.put("address", BaseSharedPreferences.getInstance(context).getAreaName());
        new POST(context, ClientConfig.changeAddress, params, false,
                false, onNetCallBack);
    }

    public static void saveSinglePushResult(Context context, String stateId, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", BaseSharedPreferences.getInstance(context).getUser().userName);
        // The caller's stateId is sent under the key "stateID".
        params.put("stateID", stateId);
        new POST(context, ClientConfig.saveSinglePushResult, params, false,
                false, onNetCallBack);
    }

    /**
     * 保存用户关注的城市
     *
     * @param cityCode : 城市编码
     */
    public static void addAttention(Context context, String cityCode, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Sends the stored user's empId, not userName, together with the city code.
        params.put("empId", BaseSharedPreferences.getInstance(context).getUser().empId);// 用户id
        params.put("city", cityCode);// 城市编码
        new POST(context, ClientConfig.addAttention, params, false,
                false, onNetCallBack);
    }

    /**
     * 用户注册
     */
    @SuppressWarnings("unused")
    public static void addAppUser(final Context context, LinkedHashMap<String, Object> params, NetUtils.onNetCallBack backCall) {
        // params is passed through as given, so the caller chooses every field name sent.
        new POST(context, ClientConfig.addAppUser, params, false, false, backCall);
    }

    /**
     * 用户注册解析
     */
    public static boolean addAppUser(final Context context, JSONObject json) throws JSONException {
        // Registration counts as successful only when "success" is true.
        return getJsonBoolean(json, "success");
    }

    /**
     * 检测当前版本是否是最新版
     */
    public static void checkVersion(final Context context, NetUtils.onNetCallBack onNetCallBack) {
        // Delegates with showDialog set to false.
        checkVersion(context, false, onNetCallBack);
    }


    /**
     * 获取版本
     */
    public static void checkVersion(Context context, boolean showDialog, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("", "");
        // showDialog is forwarded as POST's last flag; params holds one entry whose key and value
        // are both empty.
        new POST(context, ClientConfig.getUpdata, params, false, showDialog, onNetCallBack);
    }

    /**
     * 检测解析
     */
    public static User checkVersion(Context context, JSONObject json) throws JSONException {
        User user = new User();

        // Here User only carries release data: version, info, dowsUrl and id all come from the "o"
        // object of the version reply.
        JSONObject o = json.getJSONObject("o");
        // 版本号
        user.version = getJsonString(o, "version");
        // 信息介绍
        user.info = getJsonString(o, "info");
        // 下载地址
        user.dowsUrl = getJsonString(o, "dowsUrl");
        // 文件id
        user.id = getJsonString(o, "id");
        return user;
    }
}
