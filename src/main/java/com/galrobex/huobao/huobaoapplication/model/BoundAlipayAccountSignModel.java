/*
 * Response with a retCode and a signOrder string, which is null if never set.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class BoundAlipayAccountSignModel {
    private int retCode;
    private String signOrder;

    public int getRetCode() {
        return retCode;
    }

    public String getSignOrder() {
        return signOrder;
    }
}
