/*
 * Runs the POST and GET helpers against an HttpServer on a free loopback port, started before and
 * stopped after each test. The handler records each request's Cookie header. It answers /missing
 * with a 404 and plain text, /page with HTML, /form with JSON echoing the body's first line, and
 * any other path with JSON echoing the raw query. /login also sets a session cookie. Each request
 * gets a Reply, and the test calls await() on it before checking json, code or msg.
 */
package com.syvaNix.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.pelledor.JS12379.Backend.Reply;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** POST and GET against a small local HTTP server: results, error codes and the cookie store. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * The server's thread appends while the test thread reads, so the list must allow both.
     */
    private final CopyOnWriteArrayList<String> cookiesSeen = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base reads once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing header into "null", so an empty string means the
            // header was sent empty.
            cookiesSeen.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            int status = path.equals("/missing") ? 404 : 200;
            String body = path.equals("/form") ? "{\"form\":\"" + new java.util.Scanner(exchange.getRequestBody(), "UTF-8").nextLine() + "\"}"
                    : path.equals("/page") ? "<html>not json</html>"
                    : status == 404 ? "no such page" : "{\"success\":true,\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}";
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private LinkedHashMap<String, Object> params() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Insertion order fixes the query as areaname then iseffect, which the exact string in the
        // GET check relies on.
        params.put("areaname", "玄武区");
        params.put("iseffect", 1);
        return params;
    }

    @Test
    public void jsonReplyFinishesAndErrorsCarryTheirCodes() throws Exception {
        Reply post = new Reply();
        new POST(context, base + "/ok", params(), false, false, post);
        assertEquals(true, post.await().json.getBoolean("success"));

        Reply get = new Reply();
        new GET(context, base + "/ok", params(), false, get);
        // The three characters are nine UTF-8 bytes, each percent-encoded.
        assertEquals("areaname=%E7%8E%84%E6%AD%A6%E5%8C%BA&iseffect=1", get.await().json.getString("query"));

        Reply missing = new Reply();
        new GET(context, base + "/missing", false, missing);
        assertEquals(Integer.valueOf(404), missing.await().code);
        assertEquals("no such page", missing.msg);

        Reply notJson = new Reply();
        new POST(context, base + "/page", params(), false, false, notJson);
        // A 200 whose body isn't JSON ends with code -1 and the message "unknown error".
        assertEquals(Integer.valueOf(-1), notJson.await().code);
        assertEquals("unknown error", notJson.msg);

        Reply form = new Reply(); // a body given as text goes out as UTF-8
        new POST(context, base + "/form", "areaname=玄武区", false, form);
        assertEquals("areaname=玄武区", form.await().json.getString("form"));
    }

    @Test
    public void setCookieIsStoredAndSentBackWhenTheFlagIsOn() throws Exception {
        // The anonymous Reply's initializer sends the request with itself as the reply to fill.
        assertNotNull(new Reply() {{ new POST(context, base + "/login", params(), false, false, this); }}.await().json);
        assertEquals("JSESSIONID=abc123", NetUtils.getCookie(context));

        new Reply() {{ new POST(context, base + "/ok", params(), false, false, this); }}.await();
        new Reply() {{ new POST(context, base + "/ok", params(), false, true, this); }}.await();
        new Reply() {{ new GET(context, base + "/ok", false, this); }}.await();
        // Index 0 is the login request; index 1, the POST with the flag off, carried an empty
        // Cookie header, while the POST with the flag on and the GET sent the stored cookie.
        assertEquals("", cookiesSeen.get(1));
        assertEquals("JSESSIONID=abc123", cookiesSeen.get(2));
        assertEquals("JSESSIONID=abc123", cookiesSeen.get(3));
    }
}
