/*
 * Response wrapper listing past activity addresses, each an address string with double latitude
 * and longitude, plus a success flag.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ActivityHistoryAddressModel {
    private List<DataBean> data;
    private boolean success;

    /**
     * Returns the stored list itself, not a copy, and null if data was never set.
     */
    public List<DataBean> getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private String address;
        private double lat;
        private double lng;

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
