package com.baidu.location;

/** Stand-in for Baidu location's options (not the real library): taken and not used. */
public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    public void setOpenGps(boolean openGps) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
