/*
 * Carries retCode and retMsg only, zero and null unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class ReportModel {
    private int retCode;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
