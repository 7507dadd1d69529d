package com.amap.api.location;

/** Stand-in for AMap location's listener (not the real library). */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
