/*
 * Carries one popularKeyword string and a numeric retCode, both unset until filled reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class HotKeyWordModel {
    private String popularKeyword;
    private int retCode;

    public String getPopularKeyword() {
        return popularKeyword;
    }

    public int getRetCode() {
        return retCode;
    }
}
