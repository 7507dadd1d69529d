package com.amap.api.services.core;

/** Stand-in for AMap search's point (not the real library): only met inside tips, which are never made. */
public abstract class LatLonPoint {

    public abstract double getLatitude();

    public abstract double getLongitude();
}
