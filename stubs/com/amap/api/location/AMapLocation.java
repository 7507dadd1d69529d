package com.amap.api.location;

/**
 * Stand-in for AMap location's result (not the real library): the system properties
 * "stub.location.lat"/"stub.location.lng" give the position and "stub.location.address" the
 * street address; without lat/lng the error code is 12 (no location).
 */
public class AMapLocation {
    private final String lat = System.getProperty("stub.location.lat");
    private final String lng = System.getProperty("stub.location.lng");

    public int getErrorCode() {
        return lat == null || lng == null ? 12 : 0;
    }

    public String getErrorInfo() {
        return getErrorCode() == 0 ? "success" : "no location";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return System.getProperty("stub.location.address", "");
    }

    public String getStreetNum() {
        return "";
    }

    public double getLatitude() {
        return Double.parseDouble(lat);
    }

    public double getLongitude() {
        return Double.parseDouble(lng);
    }
}
