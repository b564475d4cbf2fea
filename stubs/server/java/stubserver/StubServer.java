/*
 * Stand-in backend for the app (stubs/server): a small HTTP server on 127.0.0.1 that answers
 * every endpoint the app calls, on one port: "/jsApp/..." (the app server) and "/warninfo/...",
 * "/mmCore/...", "/app_about", "/hn/app_agreement", "/warning/show" (the portal host). State
 * (users, SMS codes, followed areas, feedback, reports) lives in Accounts; data-file content
 * (warnings, weather, news, notices, popular science, groups, version) in Content.
 *
 * Start: java -cp <classes>:fastjson-1.2.83.jar stubserver.StubServer [port]   (default 18080)
 * System properties: stubserver.data (data folder, default stubs/server/data relative to the
 * working directory), stubserver.upload (folder for uploaded report photos, default a new temp
 * folder, deleted by stop()), stubserver.answerDelay (seconds after which feedback gets its
 * automatic answer, default 30). The console shows each request and each SMS code "sent".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One endpoint: returns a JSONObject (sent as JSON) or a Raw reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON reply (file, web page) or an error status. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(int status, String html) {
            return new Raw(status, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    final File dataDir;
    final File uploadDir;
    private final boolean ownUploadDir;
    /** Reference time: data dates ("hoursAgo", "daysAgo") count back from it. */
    final long startTime = System.currentTimeMillis();
    final Content content;
    final Accounts accounts;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Each request's console line, in arrival order (see requests()). */
    private final List<String> requests = new ArrayList<>();

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + s.port() + "/  (data " + s.dataDir
                + ", uploads " + s.uploadDir + ")");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops the server; a temp upload folder it made is deleted with the uploads in it. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (ownUploadDir) delete(uploadDir);
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** The console lines of the requests received so far ("POST /jsApp/... {param=value, ...}"). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The SMS code last sent to this phone number (null if none is pending). */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    private StubServer(int port) throws IOException {
        dataDir = new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile();
        if (!new File(dataDir, "warnings.json").isFile())
            throw new IOException("stand-in server data not found in " + dataDir + " (set -Dstubserver.data)");
        String up = System.getProperty("stubserver.upload");
        ownUploadDir = up == null;
        uploadDir = up != null ? new File(up).getAbsoluteFile() : Files.createTempDirectory("stubserver-upload").toFile();
        if (!uploadDir.isDirectory() && !uploadDir.mkdirs()) throw new IOException("cannot create " + uploadDir);
        content = new Content(this);
        accounts = new Accounts(this);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    private void routes() {
        String j = "/jsApp/";
        Accounts a = accounts;
        Content c = content;
        routes.put(j + "user/loginAppUser.do", a::login);
        routes.put(j + "user/checkReName.do", a::checkName);
        routes.put(j + "user/addAppUser.do", a::register);
        routes.put(j + "user/changePwd.do", a::changePwd);
        routes.put(j + "user/findPwd.do", a::findPwd);
        routes.put(j + "sms/sendSmsRegister.do", a::sendSms);
        routes.put(j + "user/updatePosition.do", a::updatePosition);
        routes.put(j + "manager/auth/user/operat/changeAddress.do", a::changeAddress);
        routes.put(j + "manager/auth/user/operat/addAttention.do", a::addAttention);
        routes.put(j + "manager/auth/push/saveSinglePushResult.do", a::savePushResult);
        routes.put(j + "feedback.do", a::feedback);
        routes.put(j + "getFeedbackList.do", a::feedbackList);
        routes.put(j + "area/getArea.do", a::getArea);
        routes.put(j + "area/addArea.do", a::addArea);
        routes.put(j + "area/deleteArea.do", a::deleteArea);
        routes.put(j + "Inter/view/sendReport.do", a::sendReport);
        routes.put(j + "Inter/view/getInfoList.do", a::infoList);
        routes.put(j + "user/getGroup.do", c::groups);
        routes.put(j + "appVersion/getVersion.do", c::version);
        routes.put(j + "area/getFileAreaList.do", c::fileAreaList);
        routes.put(j + "warn/view/curWarn.do", c::curWarn);
        routes.put(j + "warn/view/cityTotal.do", c::cityTotal);
        routes.put(j + "warn/view/total.do", c::total);
        routes.put(j + "warn/view/warnlist.do", c::warnList);
        routes.put(j + "warn/view/historyWarn.do", c::history);
        routes.put(j + "weather/realWeather.do", c::realWeather);
        routes.put(j + "weather/fiveForecast.do", c::fiveForecast);
        routes.put(j + "cocolon/list.do", c::indices);
        routes.put(j + "new/view/list.do", c::news);
        routes.put("/warninfo/getImportMsg", c::notices);
        routes.put("/mmCore/findByCode", c::scienceList);
        routes.put("/mmCore/findById", c::scienceDetail);
        routes.put("/app_about", r -> page("app_about.html"));
        routes.put("/hn/app_agreement", r -> page("app_agreement.html"));
        routes.put("/warning/show", c::warningPage);
    }

    private void serve(HttpExchange ex) {
        Object out;
        try {
            Req r = Req.parse(ex);
            System.out.println(stamp(System.currentTimeMillis()) + " " + r.logLine());
            synchronized (requests) {
                requests.add(r.logLine());
            }
            Handler h = routes.get(r.path);
            if (h != null) out = h.handle(r);
            else if (r.path.startsWith("/jsApp/files/")) out = file(new File(dataDir, "files"), r.path.substring(13));
            else if (r.path.startsWith("/jsApp/upload/")) out = file(uploadDir, r.path.substring(14));
            else out = error(404, "no such endpoint: " + r.path);
        } catch (Req.BadRequest e) {
            out = error(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = error(500, String.valueOf(e));
        }
        try {
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json;charset=utf-8",
                    JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect,
                            SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        } catch (IOException e) {
            System.out.println("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Raw error(int status, String msg) {
        System.out.println("  -> " + status + " " + msg);
        return new Raw(status, "application/json;charset=utf-8",
                JSON.toJSONString(obj("success", false, "msg", msg)).getBytes(StandardCharsets.UTF_8));
    }

    /** A file below root; names that leave root or don't exist give 404. */
    private static Raw file(File root, String rel) throws IOException {
        File f = new File(root, rel).getCanonicalFile();
        if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile())
            return error(404, "no such file: " + rel);
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".html") ? "text/html;charset=utf-8"
                : "application/octet-stream";
        return new Raw(200, type, Files.readAllBytes(f.toPath()));
    }

    private Raw page(String name) throws IOException {
        return new Raw(200, "text/html;charset=utf-8", Files.readAllBytes(new File(dataDir, "pages/" + name).toPath()));
    }

    // ---- helpers shared by Accounts and Content ----

    /** Reads a JSON data file (JSONObject or JSONArray). */
    Object data(String name) {
        try {
            return JSON.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An ordered JSON object from key, value, key, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** {success, msg} */
    static JSONObject result(boolean ok, String msg) {
        return obj("success", ok, "msg", msg);
    }

    static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Items [from, from+size) of a list, clipped to its bounds. */
    static JSONArray slice(List<?> all, int from, int size) {
        int a = Math.max(0, Math.min(from, all.size()));
        return new JSONArray(new ArrayList<Object>(all.subList(a, Math.max(a, Math.min(all.size(), a + Math.max(size, 0))))));
    }
}
