package com.baidu.location;

/**
 * Stand-in for Baidu location's result (not the real library): the device's position is in the
 * system properties "stub.location.city", "stub.location.lat" and "stub.location.lng"; without
 * a city there is no location and the city is null.
 */
public class BDLocation {

    public double getLatitude() {
        return Double.parseDouble(System.getProperty("stub.location.lat", "4.9E-324"));
    }

    public double getLongitude() {
        return Double.parseDouble(System.getProperty("stub.location.lng", "4.9E-324"));
    }

    public String getCity() {
        return System.getProperty("stub.location.city");
    }
}
