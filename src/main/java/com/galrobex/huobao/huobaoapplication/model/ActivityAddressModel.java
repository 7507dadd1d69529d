/*
 * Holds an address and its coordinates, set once by the constructor and only read afterwards; lat
 * and lng are strings here, whereas ActivityHistoryAddressModel keeps doubles.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;

public class ActivityAddressModel implements Serializable {
    private String address;
    private String lat;
    private String lng;

    public ActivityAddressModel(String address, String lat, String lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
