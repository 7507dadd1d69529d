/*
 * Response wrapper for one activity: a success flag plus a DataBean of counters (comments, counts,
 * sign-ups, overdue) and the sinFlag boolean.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class ActivityDetailModel {
    private DataBean data;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Fields have no setters; any that are never assigned read as 0 or false, so a missing counter
     * cannot be told apart from a real zero.
     */
    public static class DataBean {
        private int commentCount;
        private int counts;
        private int overdue;
        private int signCounts;
        private boolean sinFlag;

        public int getCommentCount() {
            return commentCount;
        }

        public int getCounts() {
            return counts;
        }

        public int getOverdue() {
            return overdue;
        }

        public int getSignCounts() {
            return signCounts;
        }

        public boolean isSinFlag() {
            return sinFlag;
        }
    }
}
