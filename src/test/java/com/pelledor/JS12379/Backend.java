package com.pelledor.JS12379;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelledor.JS12379.ui.LauncherActivity;
import com.pelledor.JS12379.ui.MainActivity;

import com.syvaNix.netutils.NetUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

    /** A step of a test, run while the server is down. */
    public interface Step {
        void run() throws Exception;
    }

    /** Stops the server, runs the step (its requests are refused), then starts and returns a new server on the port. */
    public static StubServer whileDown(StubServer server, Step step) throws Exception {
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            server = StubServer.start(port);
        }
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

    /** Runs the main looper, its clock moving on, for about the given time. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the app has logged a line holding this text. */
    public static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(part)) return true;
        return false;
    }

    /** The activity that the app asked Android to start next, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The splash screen of the last launch. */
    public static Activity splash;

    /** Starts the app as Android does: the launcher activity, then the screen it opens. */
    public static MainActivity launch() {
        splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = nextStarted()) != null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idleFor(1000);
        return main;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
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
