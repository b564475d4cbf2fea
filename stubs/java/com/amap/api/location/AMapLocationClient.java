// Stand-in for AMap's AMapLocationClient (the real one asks AMap's servers and the device):
// startLocation() posts one fix on the main looper to the listener set at that time (so a
// listener set right after startLocation() hears it); stopLocation() drops a fix not yet
// delivered. With the once-location option the client stops after that fix; without it, it
// stays started but (having no timer) delivers again only on the next startLocation().
// The fix comes from Java system properties, read at delivery:
//   amap.location.province  (default 江苏省)
//   amap.location.city      (default 南京市)
//   amap.location.district  (default 玄武区)
//   amap.location.adcode    (default 320102)
//   amap.location.lat       (default 32.048498)
//   amap.location.lng       (default 118.797757)
// When the app holds neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION, the fix is error
// code 12 with an error text and empty address.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.isOnceLocation()) {
                started = false;
            }
            AMapLocation location = locate();
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private AMapLocation locate() {
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return new AMapLocation(ERROR_NO_PERMISSION,
                    "缺少定位权限 (ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION not granted)",
                    "", "", "", "", 0, 0);
        }
        return new AMapLocation(0, "success",
                System.getProperty("amap.location.province", "江苏省"),
                System.getProperty("amap.location.city", "南京市"),
                System.getProperty("amap.location.district", "玄武区"),
                System.getProperty("amap.location.adcode", "320102"),
                Double.parseDouble(System.getProperty("amap.location.lat", "32.048498")),
                Double.parseDouble(System.getProperty("amap.location.lng", "118.797757")));
    }
}
