/*
 * Read-only list of activity records; each DataBean holds one activity's id, title, place with
 * coordinates, times and counts. Fields stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class MyActivityModel {
    private List<DataBean> data;

    /**
     * Returns the stored list itself, or null if never set.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String address;
        private long beginTime;
        private int counts;
        private long createTime;
        private long endTime;
        private int id;
        /**
         * lat and lng are doubles defaulting to 0.0, which is a valid coordinate, so a missing
         * location can't be told apart from that point by value alone.
         */
        private double lat;
        private double lng;
        private int signCounts;
        private String title;

        public String getAddress() {
            return address;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public int getCounts() {
            return counts;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getId() {
            return id;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public int getSignCounts() {
            return signCounts;
        }

        public String getTitle() {
            return title;
        }
    }
}
