/*
 * Response listing attention entries with a retCode; each AttentionsBean has a fromUserId and a
 * toUserId plus a nickname, avatar URL, description and sex for display.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class AttentionModel {
    private List<AttentionsBean> attentions;
    private int retCode;

    public List<AttentionsBean> getAttentions() {
        return attentions;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class AttentionsBean {
        private String avtarUrl;
        private String description;
        /**
         * Both user ids are strings; the nickname, avatar and sex describe only one of the two
         * users, and this class does not say which.
         */
        private String fromUserId;
        private String nickName;
        private String sex;
        private String toUserId;

        public String getAvtarUrl() {
            return avtarUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }

        public String getToUserId() {
            return toUserId;
        }
    }
}
