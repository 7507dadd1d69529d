/*
 * Carries an orderID string and a numeric retCode, unset until filled reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class OrderRetModel {
    private String orderID;
    private int retCode;

    public String getOrderID() {
        return orderID;
    }

    public int getRetCode() {
        return retCode;
    }
}
