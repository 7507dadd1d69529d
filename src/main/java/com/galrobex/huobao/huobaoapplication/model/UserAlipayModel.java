/*
 * Holds an Alipay account string and a return message, both read through getters; nothing in the
 * class assigns them.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class UserAlipayModel {
    private String alipayAccount;
    private String retMsg;

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
