/*
 * Stand-in backend for the app (stubs/server): the endpoints answered from data files
 * (stubs/server/data/*.json), filtered by the request: warnings (current, counts, list,
 * history), weather, life indices, news, important notices, popular science, groups, version,
 * the area list and the warning web page. Read-only after start, so no locking. Dates in the
 * data are relative ("hoursAgo", "daysAgo") and counted back from the server's start time.
 *
 * Area rule used by every areaname filter: "" / "全部" / absent = all; otherwise the name is looked
 * up in areas.json (exact, else as a prefix, e.g. "泗洪" -> 泗洪县) and a warning matches when its
 * area lies inside that area (province = everything, city = the city and its districts,
 * district = itself); a name not in the table matches warnings whose area name contains it.
 * Level rule: "" / "全部" = all; a label containing 红/橙/黄/蓝/综 (e.g. "红色", "红色预警") or a
 * number 1-5 selects red, orange, yellow, blue, 综合 (levelcode "1".."5").
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.day;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.result;
import static stubserver.StubServer.slice;
import static stubserver.StubServer.stamp;

final class Content {
    /** One row of areas.json (the app's own city table): level 1 province, 2 city, 3 district/county. */
    static final class Place {
        String code, city, name;
        double lng, lat;
        int level;
    }

    /** A warning (warnings.json or history.json) with its resolved area and send time. */
    static final class Warn {
        JSONObject d;
        Place place;
        long time;
        int level;
        boolean effective;
    }

    static final String[] LEVELS = {"红色", "橙色", "黄色", "蓝色", "综合"};
    private static final String[] SIGNALS = {"red", "orange", "yellow", "blue", "general"};
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    private final StubServer s;
    final List<Place> places = new ArrayList<>();
    private final Map<String, Place> byCode = new HashMap<>();
    /** warnings.json: the current warnings (iseffect "1", a few expired "0"), newest first. */
    private final List<Warn> current = new ArrayList<>();
    /** history.json plus the current ones, newest first. */
    private final List<Warn> history = new ArrayList<>();
    private final JSONObject weather, indices, version;
    private final JSONArray news, notices, science, groups;

    Content(StubServer s) {
        this.s = s;
        for (Object o : (JSONArray) s.data("areas.json")) {
            JSONObject a = (JSONObject) o;
            Place p = new Place();
            p.code = a.getString("code");
            p.city = a.getString("city");
            p.name = a.getString("name");
            p.lng = a.getDoubleValue("lng");
            p.lat = a.getDoubleValue("lat");
            p.level = p.code.endsWith("0000000000") ? 1 : p.code.endsWith("00000000") ? 2 : 3;
            places.add(p);
            byCode.put(p.code, p);
        }
        places.sort(Comparator.comparing(p -> p.code));
        for (Object o : (JSONArray) s.data("warnings.json")) current.add(warn((JSONObject) o));
        for (Object o : (JSONArray) s.data("history.json")) history.add(warn((JSONObject) o));
        history.addAll(current);
        Comparator<Warn> newest = (a, b) -> Long.compare(b.time, a.time);
        current.sort(newest);
        history.sort(newest);
        weather = (JSONObject) s.data("weather.json");
        indices = (JSONObject) s.data("indices.json");
        version = (JSONObject) s.data("version.json");
        news = byAge((JSONArray) s.data("news.json"));
        notices = byAge((JSONArray) s.data("notices.json"));
        science = byAge((JSONArray) s.data("science.json"));
        groups = (JSONArray) s.data("groups.json");
    }

    private Warn warn(JSONObject d) {
        Warn w = new Warn();
        w.d = d;
        w.place = byCode.get(d.getString("areacode"));
        if (w.place == null) throw new IllegalStateException("unknown areacode in " + d);
        w.time = s.startTime - (long) (d.getDoubleValue("hoursAgo") * HOUR);
        w.effective = "1".equals(d.getString("iseffect"));
        w.level = java.util.Arrays.asList(LEVELS).indexOf(d.getString("levelname"));
        if (w.level < 0) throw new IllegalStateException("unknown levelname in " + d);
        return w;
    }

    private static JSONArray byAge(JSONArray a) {
        a.sort(Comparator.comparingDouble(o -> ((JSONObject) o).getDoubleValue("daysAgo")));
        return a;
    }

    private long ago(JSONObject item) {
        return s.startTime - (long) (item.getDoubleValue("daysAgo") * DAY);
    }

    // ---- area and level matching ----

    /** Places named q exactly, else places whose name starts with q. */
    private List<Place> named(String q) {
        List<Place> m = new ArrayList<>();
        for (Place p : places) if (p.name.equals(q)) m.add(p);
        if (m.isEmpty()) for (Place p : places) if (p.name.startsWith(q)) m.add(p);
        return m;
    }

    private static boolean covers(Place outer, Place inner) {
        return outer.level == 1 || outer.level == 2 && outer.city.equals(inner.city) || outer.code.equals(inner.code);
    }

    private boolean inArea(Warn w, String q) {
        if (q.isEmpty() || q.equals("全部")) return true;
        List<Place> m = named(q);
        if (m.isEmpty()) return w.place.name.contains(q);
        for (Place p : m) if (covers(p, w.place)) return true;
        return false;
    }

    private static boolean levelMatch(Warn w, String q) {
        if (q.isEmpty() || q.contains("全部")) return true;
        for (int i = 0; i < LEVELS.length; i++)
            if (q.contains(LEVELS[i].substring(0, 1)) || q.equals(String.valueOf(i + 1))) return w.level == i;
        return false;
    }

    /** eff "1"/"0" selects by state; "" keeps all when allByDefault, else only effective ones. */
    private static boolean stateMatch(Warn w, String eff, boolean allByDefault) {
        if (eff.isEmpty() || eff.equals("全部")) return allByDefault || w.effective;
        return eff.equals(w.effective ? "1" : "0");
    }

    private JSONObject item(Warn w, Req r) {
        JSONObject d = w.d;
        String org = d.getString("orgname");
        if (org == null) org = (w.place.level == 1 ? "江苏省" : w.place.name) + "气象台";
        return obj("keyid", d.getString("keyid"), "areaname", w.place.name, "title", d.getString("title"),
                "sendcontent", d.getString("sendcontent"), "disastername", d.getString("disastername"),
                "orgname", org, "levelname", LEVELS[w.level], "levelcode", String.valueOf(w.level + 1),
                "imgname", r.base() + "/files/signal/" + SIGNALS[w.level] + ".png", "sendtime", stamp(w.time),
                "iseffect", w.effective ? "1" : "0", "administration", String.valueOf(w.place.level),
                "latitude", d.containsKey("latitude") ? d.getDoubleValue("latitude") : w.place.lat,
                "longitude", d.containsKey("longitude") ? d.getDoubleValue("longitude") : w.place.lng);
    }

    // ---- warnings ----

    /**
     * curWarn.do, the warnings in force. GET (home: areaname + iseffect=1; warning tab: no parameters)
     * and POST (warning tab's search: levelnum, areaname, title): iseffect absent = effective ones
     * only. title = substring of the title.
     */
    Object curWarn(Req r) {
        String area = r.s("areaname"), level = r.s("levelnum"), title = r.s("title"), eff = r.s("iseffect");
        JSONArray o = new JSONArray();
        for (Warn w : current)
            if (stateMatch(w, eff, false) && inArea(w, area) && levelMatch(w, level)
                    && w.d.getString("title").contains(title)) o.add(item(w, r));
        return obj("success", true, "total", o.size(), "o", o);
    }

    /** cityTotal.do: areacodes = 'code','code',... -> effective warnings inside each area. */
    Object cityTotal(Req r) {
        JSONArray o = new JSONArray();
        for (String code : r.s("areacodes").split(",")) {
            code = code.replace("'", "").replace("\"", "").trim();
            if (code.isEmpty()) continue;
            Place p = byCode.get(code);
            int n = 0;
            if (p != null) for (Warn w : current) if (w.effective && covers(p, w.place)) n++;
            o.add(obj("areaname", p == null ? "" : p.name, "total", n, "areacode", code));
        }
        return obj("success", true, "o", o);
    }

    /** total.do: effective warnings counted by administration (province/city/county). */
    Object total(Req r) {
        int[] n = new int[4];
        for (Warn w : current) if (w.effective) n[w.place.level]++;
        return obj("success", true, "o", obj("province", n[1], "city", n[2], "county", n[3]));
    }

    /** warnlist.do: areaname (ignored when isall=1), iseffect, levelnum 1-5, title; page 1-based, rows (20). */
    Object warnList(Req r) {
        String area = "1".equals(r.s("isall")) ? "" : r.s("areaname");
        String level = r.s("levelnum"), title = r.s("title"), eff = r.s("iseffect");
        List<JSONObject> all = new ArrayList<>();
        for (Warn w : current)
            if (stateMatch(w, eff, true) && inArea(w, area) && levelMatch(w, level)
                    && w.d.getString("title").contains(title)) all.add(item(w, r));
        int rows = r.i("rows", 20), page = Math.max(1, r.i("page", 1));
        return obj("success", true, "total", all.size(), "o", slice(all, (page - 1) * rows, rows));
    }

    /**
     * historyWarn.do: areaname, levelnum (label), status "1" effective / "0" expired / else all,
     * month "yyyy-MM" (prefix of sendtime; "全部" = all), pageCode = 1-based page, pageSize (10).
     * The list sits under "o".
     */
    Object history(Req r) {
        String area = r.s("areaname"), level = r.s("levelnum"), status = r.s("status"), month = r.s("month");
        if (!status.equals("1") && !status.equals("0")) status = "";
        if (month.equals("全部")) month = "";
        List<JSONObject> all = new ArrayList<>();
        for (Warn w : history)
            if (stateMatch(w, status, true) && inArea(w, area) && levelMatch(w, level)
                    && stamp(w.time).startsWith(month)) all.add(item(w, r));
        int size = r.i("pageSize", 10), page = Math.max(1, r.i("pageCode", 1));
        return obj("success", true, "total", all.size(), "o", slice(all, (page - 1) * size, size));
    }

    /** warning/show?taskId=keyid: the warning as a small web page. */
    Object warningPage(Req r) {
        String id = r.s("taskId");
        if (id.isEmpty()) throw new Req.BadRequest("taskId missing");
        for (Warn w : history)
            if (w.d.getString("keyid").equals(id)) {
                JSONObject i = item(w, r);
                return StubServer.Raw.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(i.getString("title"))
                        + "</title></head><body><h3>" + esc(i.getString("title")) + "</h3><p><img src=\"" + i.getString("imgname")
                        + "\" width=\"48\" height=\"48\"/></p><p>" + esc(i.getString("orgname")) + " " + i.getString("sendtime")
                        + (w.effective ? "" : "（已解除）") + "</p><p>" + esc(i.getString("sendcontent")) + "</p></body></html>");
            }
        return StubServer.Raw.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>预警信息不存在："
                + esc(id) + "</p></body></html>");
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- areas, groups, version ----

    /** getFileAreaList.do: the province's city names. */
    Object fileAreaList(Req r) {
        JSONArray o = new JSONArray();
        for (Place p : places) if (p.level == 2) o.add(p.name);
        return obj("success", true, "o", o);
    }

    boolean knownArea(String name) {
        for (Place p : places) if (p.name.equals(name)) return true;
        return false;
    }

    Object groups(Req r) {
        return obj("success", true, "total", groups.size(), "rows", groups);
    }

    Object version(Req r) {
        return obj("success", true, "o", obj("version", version.getString("version"), "info", version.getString("info"),
                "id", version.getString("id"), "dowsUrl", r.base() + "/files/update/" + version.getString("file")));
    }

    // ---- weather ----

    /** weather.json entry for a city name, or for the city holding a district; null if unknown. */
    private JSONObject city(String name) {
        if (name.isEmpty()) return null;
        if (weather.containsKey(name)) return weather.getJSONObject(name);
        for (Place p : named(name)) if (weather.containsKey(p.city)) return weather.getJSONObject(p.city);
        return null;
    }

    Object realWeather(Req r) {
        String name = r.s("cityName");
        JSONObject c = city(name);
        if (c == null) return result(false, "没有该城市的天气：" + name);
        JSONArray today = c.getJSONArray("forecast").getJSONArray(0);
        String img = "/files/weather/" + c.getString("img");
        return obj("success", true, "cityName", name, "today", obj("weather", c.getString("weather"),
                "currentTemp", c.getIntValue("currentTemp") + "°",
                "temperature", today.getIntValue(1) + "°~" + today.getIntValue(2) + "°",
                "humidity", c.getString("humidity"), "wind", c.getString("wind"), "aqt", c.getString("aqt"),
                "pm25", c.getString("pm25"), "weatherImg", img, "dayPictureUrl", r.base() + img,
                "nightPictureUrl", r.base() + img));
    }

    /** fiveForecast.do: five days from today, temp "L°~H°". */
    Object fiveForecast(Req r) {
        String name = r.s("cityName");
        JSONObject c = city(name);
        if (c == null) return result(false, "没有该城市的天气：" + name);
        JSONArray data = new JSONArray();
        Calendar cal = Calendar.getInstance();
        JSONArray f = c.getJSONArray("forecast");
        for (int i = 0; i < 5; i++) {
            JSONArray d = f.getJSONArray(i);
            String week = i == 0 ? "今天" : "周" + "日一二三四五六".charAt(cal.get(Calendar.DAY_OF_WEEK) - 1);
            data.add(obj("date", String.format("%02d/%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)),
                    "week", week, "weather", d.getString(0), "temp", d.getIntValue(1) + "°~" + d.getIntValue(2) + "°"));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return obj("success", true, "cityName", name, "data", data);
    }

    /** cocolon/list.do: life indices chosen by the city's weather today (rain, snow, 晴, 多云, 阴). */
    Object indices(Req r) {
        String name = r.s("cityName");
        JSONObject c = city(name);
        if (c == null) return result(false, "没有该城市的天气：" + name);
        String w = c.getString("weather");
        String kind = w.contains("雨") ? "雨" : w.contains("雪") ? "雪" : indices.containsKey(w) ? w : "多云";
        JSONArray o = new JSONArray();
        for (Object x : indices.getJSONArray(kind)) {
            JSONObject i = (JSONObject) x;
            o.add(obj("title", i.getString("title"), "zs", i.getString("zs"), "img", r.base() + "/files/index/" + i.getString("img")));
        }
        return obj("success", true, "o", o);
    }

    // ---- news, notices, popular science ----

    /** new/view/list.do: page (1-based), rows (10); mmcontent is an HTML page. */
    Object news(Req r) {
        int rows = r.i("rows", 10), page = Math.max(1, r.i("page", 1));
        JSONArray o = new JSONArray();
        for (Object x : slice(news, (page - 1) * rows, rows)) {
            JSONObject n = (JSONObject) x;
            StringBuilder html = new StringBuilder("<h3>").append(esc(n.getString("title"))).append("</h3><p>")
                    .append(day(ago(n))).append("</p>");
            for (Object t : n.getJSONArray("text")) html.append("<p>").append(esc((String) t)).append("</p>");
            if (n.getString("img") != null)
                html.append("<p><img src=\"").append(r.base()).append("/files/news/").append(n.getString("img")).append("\" width=\"100%\"/></p>");
            o.add(obj("mmtitle", n.getString("title"), "mmcontent", html.toString(), "mmdate", day(ago(n))));
        }
        return obj("success", true, "total", news.size(), "o", o);
    }

    /** warninfo/getImportMsg: messageTitle (substring), entryTime "yyyy-MM", offset; 10 per page. */
    Object notices(Req r) {
        String title = r.s("messageTitle"), month = r.s("entryTime");
        List<JSONObject> all = new ArrayList<>();
        for (Object x : notices) {
            JSONObject n = (JSONObject) x;
            String time = stamp(ago(n));
            if (n.getString("title").contains(title) && time.startsWith(month))
                all.add(obj("ORGNAME", n.getString("orgname"), "MESSAGETITLE", n.getString("title"),
                        "MODELCONTENT", n.getString("content"), "SENDTIME", time));
        }
        return obj("status", "200", "message", "查询成功", "totalLength", String.valueOf(all.size()),
                "dataList", slice(all, r.i("offset", 0), 10));
    }

    private JSONObject scienceItem(JSONObject n, Req r) {
        JSONArray pics = null;
        if (n.getJSONArray("pics") != null) {
            pics = new JSONArray();
            for (Object p : n.getJSONArray("pics")) pics.add(r.base() + "/files/science/" + p);
        }
        return obj("keyId", n.getString("keyId"), "typeCode", n.getString("typeCode"), "mmTitle", n.getString("title"),
                "mmSubTitle", n.getString("subTitle"),
                "mmContent", "<h3>" + esc(n.getString("title")) + "</h3><p><b>" + esc(n.getString("subTitle")) + "</b></p><p>"
                        + esc(n.getString("content")) + "</p>",
                "exp3", day(ago(n)), "fliePath", pics);
    }

    /** mmCore/findByCode: typeCode (PSMG_A..D), entryTime "yyyy-MM" (optional), offset, limit (10). */
    Object scienceList(Req r) {
        String code = r.s("typeCode"), month = r.s("entryTime");
        List<JSONObject> all = new ArrayList<>();
        for (Object x : science) {
            JSONObject n = (JSONObject) x;
            if (n.getString("typeCode").equals(code) && day(ago(n)).startsWith(month)) all.add(scienceItem(n, r));
        }
        return obj("status", "200", "message", "查询成功", "totalLength", String.valueOf(all.size()),
                "dataList", slice(all, r.i("offset", 0), r.i("limit", 10)));
    }

    /** mmCore/findById: keyId -> mmMain; an unknown id gives a reply without mmMain. */
    Object scienceDetail(Req r) {
        String id = r.s("keyId");
        for (Object x : science)
            if (((JSONObject) x).getString("keyId").equals(id))
                return obj("status", "200", "message", "查询成功", "mmMain", scienceItem((JSONObject) x, r));
        return obj("status", "404", "message", "未找到该文章：" + id);
    }
}
