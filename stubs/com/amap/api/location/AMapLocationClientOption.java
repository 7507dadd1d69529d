package com.amap.api.location;

/** Stand-in for AMap location's options (not the real library): taken and not used. */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }
}
