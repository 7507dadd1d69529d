package com.baidu.location;

/** Stand-in for Baidu location's listener (not the real library). */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
