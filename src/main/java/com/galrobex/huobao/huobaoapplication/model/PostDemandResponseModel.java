/*
 * Carries a demandID with retCode and retMsg; all stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class PostDemandResponseModel {
    private String demandID;
    private int retCode;
    private String retMsg;

    public String getDemandID() {
        return demandID;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
