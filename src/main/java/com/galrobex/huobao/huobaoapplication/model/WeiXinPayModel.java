/*
 * Holds an integer return code and a unified-order string, both read-only through getters.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class WeiXinPayModel {
    private int retCode;
    private String unifiedOrder;

    public int getRetCode() {
        return retCode;
    }

    public String getUnifiedOrder() {
        return unifiedOrder;
    }
}
