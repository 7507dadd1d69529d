/*
 * Response wrapper holding a success flag and a DataBean with signCounts and totalCounts; both
 * counts read 0 if never set.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class ActivityRegisterModel {
    private DataBean data;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private int signCounts;
        private int totalCounts;

        public int getSignCounts() {
            return signCounts;
        }

        public int getTotalCounts() {
            return totalCounts;
        }
    }
}
