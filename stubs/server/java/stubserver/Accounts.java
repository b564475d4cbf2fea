/*
 * Stand-in backend for the app (stubs/server): the state the server keeps in memory: users,
 * SMS codes (the stand-in SMS gateway prints each code on the console), followed areas,
 * positions/addresses/attention, push results, feedback and interaction reports with their
 * uploaded photos. users.json seeds one account; interaction.json holds the "push" items shown
 * beside the reports. All methods are synchronized (the server runs four worker threads).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.slice;
import static stubserver.StubServer.stamp;

final class Accounts {
    static final class User {
        String id, loginName, password, name = "", tel = "", card = "", depart = "", position = "", groupId = "",
                address = "", token = "", location = "";
        /** Followed areas: {uuid, area name}. */
        final List<String[]> areas = new ArrayList<>();
    }

    /** A report sent by a user (TYPE "report") or a notice from interaction.json (TYPE "push"). */
    static final class Report {
        String id, type, title, content, location = "", user = "", path, files = "", lng = "", lat = "";
        long time;
    }

    static final class Feedback {
        String user, content;
        long time;
        int id;
    }

    private static final String ANSWER = "您的反馈已收到，感谢您对预警信息发布工作的支持！我们会尽快核实处理。";

    private final StubServer s;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<String>> attention = new HashMap<>();
    private final List<String[]> pushResults = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Random random = new SecureRandom();
    /** Feedback older than this gets the automatic answer; younger items show as "in progress". */
    private final long answerDelay = Long.getLong("stubserver.answerDelay", 30) * 1000L;
    private int nextUser = 1, nextReport = 1, nextFeedback = 1;

    Accounts(StubServer s) {
        this.s = s;
        for (Object o : (JSONArray) s.data("users.json")) {
            JSONObject j = (JSONObject) o;
            User u = newUser(j.getString("loginName"), j.getString("password"));
            u.name = j.getString("name");
            u.tel = j.getString("tel");
            u.groupId = j.getString("groupId");
            u.address = j.getString("address");
            for (Object a : j.getJSONArray("areas")) u.areas.add(new String[]{UUID.randomUUID().toString(), (String) a});
        }
        for (Object o : (JSONArray) s.data("interaction.json")) {
            JSONObject j = (JSONObject) o;
            Report p = new Report();
            p.id = j.getString("id");
            p.type = "push";
            p.title = j.getString("title");
            p.content = j.getString("content");
            p.time = s.startTime - (long) (j.getDoubleValue("daysAgo") * 24 * 3600_000L);
            p.path = "/files/inter";
            p.files = String.join(",", j.getJSONArray("files").toJavaList(String.class));
            reports.add(p);
        }
    }

    private User newUser(String loginName, String password) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.loginName = loginName;
        u.password = password;
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(loginName, u);
        return u;
    }

    private static JSONObject userJson(User u) {
        return obj("id", u.id, "loginName", u.loginName, "password", u.password, "name", u.name, "tel", u.tel,
                "card", u.card, "depart", u.depart, "empId", u.id, "groupId", u.groupId, "position", u.position,
                "address", u.address, "token", u.token);
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    // ---- account ----

    /** sendSmsRegister.do: phoneNum -> a new 6-digit code, kept until used, printed by the "gateway". */
    synchronized Object sendSms(Req r) {
        String phone = r.s("phoneNum");
        if (phone.isEmpty()) return result(false, "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        return result(true, "发送成功");
    }

    /** checkReName.do: success true when the name is free. */
    synchronized Object checkName(Req r) {
        String name = r.s("userName");
        if (name.isEmpty()) return result(false, "用户名不能为空");
        if (users.containsKey(name)) return result(false, "该用户名已被注册");
        return result(true, "用户名可用");
    }

    /**
     * addAppUser.do. The register form sends "code": it must be the code last sent to the login
     * name (the phone number) or to "tel". The set-info form sends no code (only tel); then no
     * code is checked.
     */
    synchronized Object register(Req r) {
        String login = r.s("loginName"), pwd = r.p("password", ""), tel = r.s("tel");
        if (login.isEmpty()) return result(false, "用户名不能为空");
        if (pwd.isEmpty()) return result(false, "密码不能为空");
        if (users.containsKey(login)) return result(false, "该用户名已被注册");
        if (r.p("code") != null) {
            String code = r.s("code");
            String key = code.equals(codes.get(login)) ? login : !tel.isEmpty() && code.equals(codes.get(tel)) ? tel : null;
            if (code.isEmpty() || key == null) return result(false, "验证码错误");
            codes.remove(key);
        }
        User u = newUser(login, pwd);
        u.tel = tel.isEmpty() ? login : tel;
        u.name = r.s("name");
        u.card = r.s("card");
        u.depart = r.s("depart");
        u.position = r.s("position");
        u.groupId = r.s("groupId");
        u.address = r.s("address");
        if (!r.s("token").isEmpty()) u.token = r.s("token");
        JSONObject o = result(true, "注册成功");
        o.put("o", userJson(u));
        return o;
    }

    /** loginAppUser.do: userName + password; also records the sent location. */
    synchronized Object login(Req r) {
        User u = users.get(r.s("userName"));
        if (u == null || !u.password.equals(r.p("password", ""))) return result(false, "用户名或密码错误");
        if (!r.s("location").isEmpty()) u.location = r.s("location");
        if (!r.s("token").isEmpty()) u.token = r.s("token");
        JSONObject o = result(true, "登录成功");
        o.put("o", userJson(u));
        return o;
    }

    /** changePwd.do: userName, oldPwd (must match), newPwd. */
    synchronized Object changePwd(Req r) {
        User u = users.get(r.s("userName"));
        if (u == null) return result(false, "用户不存在");
        if (!u.password.equals(r.p("oldPwd", ""))) return result(false, "原密码错误");
        if (r.p("newPwd", "").isEmpty()) return result(false, "新密码不能为空");
        u.password = r.p("newPwd");
        return result(true, "密码修改成功");
    }

    /** findPwd.do: userName (phone), code (last SMS code sent to it), newPwd. */
    synchronized Object findPwd(Req r) {
        String name = r.s("userName");
        User u = users.get(name);
        if (u == null) return result(false, "该手机号未注册");
        String code = r.s("code");
        if (code.isEmpty() || !code.equals(codes.get(name))) return result(false, "验证码错误");
        if (r.p("newPwd", "").isEmpty()) return result(false, "新密码不能为空");
        u.password = r.p("newPwd");
        codes.remove(name);
        return result(true, "密码重置成功");
    }

    synchronized Object updatePosition(Req r) {
        User u = users.get(r.s("userName"));
        if (u == null) return result(false, "用户不存在");
        u.location = r.s("location");
        return result(true, "位置已更新");
    }

    synchronized Object changeAddress(Req r) {
        User u = users.get(r.s("userName"));
        if (u == null) return result(false, "用户不存在");
        u.address = r.s("address");
        return result(true, "地址已更新");
    }

    /** addAttention.do: empId + comma-joined area names; replaces that id's list. */
    synchronized Object addAttention(Req r) {
        String id = r.s("empId");
        if (id.isEmpty()) return result(false, "empId不能为空");
        List<String> list = new ArrayList<>();
        for (String a : r.s("city").split(",")) if (!a.trim().isEmpty()) list.add(a.trim());
        attention.put(id, list);
        return result(true, "关注成功");
    }

    synchronized Object savePushResult(Req r) {
        if (r.s("stateID").isEmpty()) return result(false, "stateID不能为空");
        pushResults.add(new String[]{r.s("userName"), r.s("stateID"), stamp(System.currentTimeMillis())});
        return result(true, "保存成功");
    }

    // ---- followed areas ----

    synchronized Object getArea(Req r) {
        User u = users.get(r.s("userName"));
        JSONArray rows = new JSONArray();
        if (u != null) for (String[] a : u.areas) rows.add(obj("uuid", a[0], "appUserName", u.loginName, "area", a[1]));
        return obj("success", true, "total", rows.size(), "rows", rows);
    }

    /** addArea.do: userName (registered), area (a name from the area table, not yet followed). */
    synchronized Object addArea(Req r) {
        User u = users.get(r.s("userName"));
        String area = r.s("area");
        if (u == null) return result(false, "请先登录");
        if (area.isEmpty()) return result(false, "地区不能为空");
        if (!s.content.knownArea(area)) return result(false, "未知地区：" + area);
        for (String[] a : u.areas) if (a[1].equals(area)) return result(false, "已关注该地区");
        u.areas.add(new String[]{UUID.randomUUID().toString(), area});
        return result(true, "关注成功");
    }

    synchronized Object deleteArea(Req r) {
        User u = users.get(r.s("userName"));
        if (u == null) return result(false, "请先登录");
        for (Iterator<String[]> it = u.areas.iterator(); it.hasNext(); )
            if (it.next()[1].equals(r.s("area"))) {
                it.remove();
                return result(true, "删除成功");
            }
        return result(false, "未关注该地区");
    }

    // ---- feedback ----

    synchronized Object feedback(Req r) {
        if (r.s("content").isEmpty()) return result(false, "反馈内容不能为空");
        Feedback f = new Feedback();
        f.id = nextFeedback++;
        f.user = r.s("userName");
        f.content = r.s("content");
        f.time = System.currentTimeMillis();
        feedback.add(f);
        return result(true, "提交成功，感谢您的反馈");
    }

    /**
     * getFeedbackList.do: userName, page (1-based), rows (10) -> that user's feedback, newest
     * first. Answer rule: an item gets the automatic answer once it is answerDelay old
     * (stubserver.answerDelay seconds, default 30); before that "answer" is "" (the app shows
     * "处理中...").
     */
    synchronized Object feedbackList(Req r) {
        String user = r.s("userName");
        long now = System.currentTimeMillis();
        List<JSONObject> mine = new ArrayList<>();
        for (int i = feedback.size() - 1; i >= 0; i--) {
            Feedback f = feedback.get(i);
            if (!f.user.equals(user)) continue;
            boolean answered = now - f.time >= answerDelay;
            mine.add(obj("id", String.valueOf(f.id), "userName", f.user, "content", f.content,
                    "createTime", stamp(f.time), "answer", answered ? ANSWER : "",
                    "answerTime", answered ? stamp(f.time + answerDelay) : ""));
        }
        int rows = r.i("rows", 10), page = Math.max(1, r.i("page", 1));
        return obj("success", true, "total", mine.size(), "rows", slice(mine, (page - 1) * rows, rows));
    }

    // ---- interaction ----

    /**
     * sendReport.do (multipart): text parts title, content, longitude, latitude, userName,
     * locationName; file parts "myPhoto". The photos go to <upload>/r<id>/, served at
     * /jsApp/upload/r<id>/<name>; PATH "/upload/r<id>" in the list.
     */
    synchronized Object sendReport(Req r) throws IOException {
        if (r.s("title").isEmpty()) return result(false, "标题不能为空");
        if (r.s("content").isEmpty()) return result(false, "内容不能为空");
        Report p = new Report();
        int id = nextReport++;
        p.id = "R" + id;
        p.type = "report";
        p.title = r.s("title");
        p.content = r.s("content");
        p.location = r.s("locationName");
        p.user = r.s("userName");
        p.lng = r.s("longitude");
        p.lat = r.s("latitude");
        p.time = System.currentTimeMillis();
        p.path = "/upload/r" + id;
        File dir = new File(s.uploadDir, "r" + id);
        if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create " + dir);
        List<String> names = new ArrayList<>();
        for (Req.Part f : r.files) {
            if (!f.name.equals("myPhoto")) continue;
            String n = new File(f.filename.replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            if (n.isEmpty() || n.startsWith(".") || names.contains(n)) n = names.size() + "_" + n;
            Files.write(new File(dir, n).toPath(), f.data);
            names.add(n);
        }
        p.files = String.join(",", names);
        reports.add(p);
        System.out.println("  report " + p.id + " from '" + p.user + "' with " + names.size() + " photo(s) in " + dir);
        return result(true, "上报成功");
    }

    /**
     * getInfoList.do: userName, pageCode (0-based), 10 per page -> the push items plus that user's
     * reports, newest first. RN is the 1-based row number in the whole list.
     */
    synchronized Object infoList(Req r) {
        String user = r.s("userName");
        List<Report> all = new ArrayList<>();
        for (Report p : reports) if (p.type.equals("push") || !user.isEmpty() && p.user.equals(user)) all.add(p);
        all.sort((a, b) -> Long.compare(b.time, a.time));
        int from = Math.max(0, r.i("pageCode", 0)) * 10;
        JSONArray o = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + 10); i++) {
            Report p = all.get(i);
            o.add(obj("ID", p.id, "TYPE", p.type, "TITLE", p.title, "CONTENT", p.content, "CREATE_DATE", stamp(p.time),
                    "LOCATIONNAME", p.location, "USERNAME", p.user, "PATH", p.path, "FILENAMELIST", p.files,
                    "LONGITUDE", p.lng, "LATITUDE", p.lat, "RN", String.valueOf(i + 1)));
        }
        return obj("success", true, "total", all.size(), "o", o);
    }
}
