package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap search's input tip (not the real library): the search finds none, so none is made. */
public abstract class Tip {

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLonPoint getPoint();
}
