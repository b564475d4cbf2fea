// Stand-in for the permission helper library's PermissonUtil (library not available here).
// checkPermission(activity, listener, permissions...): when every permission is held, the
// listener hears havePermission() at once. Otherwise the missing ones are requested with
// ActivityCompat.requestPermissions, and the answer is read when the activity next resumes (the
// system's permission dialog pauses it): havePermission() if all are held by then, else
// requestPermissionFail(). The answer is not taken from onRequestPermissionsResult because the
// app's activities (PermissionProxyActivity) handle that themselves without passing it on.
// In a Robolectric test: after the request (ShadowActivity.getLastRequestedPermission()), grant
// or not, then pause and resume the activity.
package permison;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import permison.listener.PermissionListener;

public final class PermissonUtil {
    private static final int REQUEST_CODE = 0x5e1;

    private PermissonUtil() {
    }

    public static void checkPermission(final Activity activity, final PermissionListener listener, final String... permissions) {
        final List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            listener.havePermission();
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) paused = true;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity || !paused) return;
                application.unregisterActivityLifecycleCallbacks(this);
                if (missing(activity, permissions).isEmpty()) {
                    listener.havePermission();
                } else {
                    listener.requestPermissionFail();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    private static List<String> missing(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
