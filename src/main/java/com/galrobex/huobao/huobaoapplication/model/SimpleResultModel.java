/*
 * Carries a single retCode, which is zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class SimpleResultModel {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }
}
