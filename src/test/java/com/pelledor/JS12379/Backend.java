package com.pelledor.JS12379;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvaNix.netutils.NetUtils;

import org.json.JSONObject;

import stubserver.StubServer;

/** Test helpers: the stand-in backend on a free port, and a callback that waits for its reply. */
public final class Backend {
    private Backend() {}

    /** Starts the stand-in server and points ClientConfig at it (before ClientConfig loads). */
    public static StubServer start() {
        StubServer server = StubServer.start(0);
        String host = "http://127.0.0.1:" + server.port();
        System.setProperty("js12379.server", host);
        System.setProperty("js12379.domain", host + "/");
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400 && !condition.call(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a request's callback heard: a JSON reply, or an error code and message. */
    public static class Reply implements NetUtils.onNetCallBack {
        public JSONObject json;
        public Integer code;
        public String msg;

        public void init() {}

        public void finish(JSONObject o) { json = o; }

        public void error(int c, String m) { code = c; msg = m; }

        public Reply await() {
            idleUntil(() -> json != null || code != null);
            return this;
        }
    }
}
