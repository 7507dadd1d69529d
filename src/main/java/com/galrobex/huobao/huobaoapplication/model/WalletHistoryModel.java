/*
 * Holds a list of wallet history entries, each an action string, a long action time and a double
 * sum, all read through getters. Nothing in the class assigns the list or the entry fields.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class WalletHistoryModel {
    private List<WalletHistoriesBean> walletHistories;

    public List<WalletHistoriesBean> getWalletHistories() {
        return walletHistories;
    }

    public static class WalletHistoriesBean {
        private String action;
        private long actionTime;
        private double sum;

        public String getAction() {
            return action;
        }

        public long getActionTime() {
            return actionTime;
        }

        public double getSum() {
            return sum;
        }
    }
}
