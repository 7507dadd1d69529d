/*
 * Response wrapper for a list of activity entries; each DataBean carries one summary: id, title,
 * address, time span, first image URL, and a nickname, avatar URL and sex.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ActivityListDataModel {
    private List<DataBean> data;
    private boolean success;

    public List<DataBean> getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private String address;
        /**
         * beginTime and endTime are raw longs with no unit or time zone fixed here, while
         * createTimeDes is already a display string.
         */
        private long beginTime;
        private String createTimeDes;
        private long endTime;
        private String firstImageUrl;
        private String headPitureUrl;
        private int id;
        private String nickName;
        /**
         * overdue is kept as an int, as in ActivityDetailModel, so any flag meaning comes from the
         * values it is compared against.
         */
        private int overdue;
        private String sex;
        private String title;

        public String getAddress() {
            return address;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public String getCreateTimeDes() {
            return createTimeDes;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getFirstImageUrl() {
            return firstImageUrl;
        }

        public String getHeadPitureUrl() {
            return headPitureUrl;
        }

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public int getOverdue() {
            return overdue;
        }

        public String getSex() {
            return sex;
        }

        public String getTitle() {
            return title;
        }
    }
}
