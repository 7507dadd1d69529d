/*
 * Read-only account record mixing profile, identity, IM login and token fields with a
 * bound-account flag and a retCode and retMsg status pair. Nothing assigns fields, so each stays
 * null, zero or false unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class User {
    private String avtarUrl;
    private String backgroundUrl;
    private String certification;
    /**
     * id is a numeric key held alongside the string userId; the two are separate fields and
     * nothing here links them.
     */
    private int id;
    private String imUserName;
    private String imUserNickName;
    private String imUserPassword;
    private String interested;
    private String nickName;
    private int retCode;
    private String retMsg;
    private String sex;
    private String token;
    private String userId;
    private String userType;
    /**
     * Defaults to false, so an unset flag reads as not bound.
     */
    private boolean boundAlipayAccount;

    public String getAvtarUrl() {
        return avtarUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getCertification() {
        return certification;
    }

    public int getId() {
        return id;
    }

    public String getImUserName() {
        return imUserName;
    }

    public String getImUserNickName() {
        return imUserNickName;
    }

    public String getImUserPassword() {
        return imUserPassword;
    }

    public String getInterested() {
        return interested;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isBoundAlipayAccount() {
        return boundAlipayAccount;
    }
}
