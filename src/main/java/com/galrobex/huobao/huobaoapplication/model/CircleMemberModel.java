/*
 * Response listing circle members with a retCode; each Users entry gives a user id, nickname and
 * avatar URL, all strings.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class CircleMemberModel {
    private int retCode;
    private List<Users> users;

    public int getRetCode() {
        return retCode;
    }

    /**
     * Returns the stored list itself, or null when never set.
     */
    public List<Users> getUsers() {
        return users;
    }

    public static class Users {
        private String userAvatarUrl;
        private String userId;
        private String userNickName;

        public String getUserAvatarUrl() {
            return userAvatarUrl;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserNickName() {
            return userNickName;
        }
    }
}
