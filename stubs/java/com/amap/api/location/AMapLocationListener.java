// Stand-in for AMap's AMapLocationListener: hears each fix of the stand-in AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation amapLocation);
}
