/*
 * Response wrapper listing an activity's members, each reduced to an avatar URL and a nickname,
 * with a success flag.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ActivityMemberModel {
    private List<DataBean> data;
    private boolean success;

    /**
     * Returns the stored list, or null if none was set.
     */
    public List<DataBean> getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private String headPitureUrl;
        private String nickName;

        public String getHeadPitureUrl() {
            return headPitureUrl;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
