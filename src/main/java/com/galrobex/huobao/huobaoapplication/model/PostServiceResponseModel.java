/*
 * Carries a productID with retCode and retMsg; all stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class PostServiceResponseModel {
    private String productID;
    private int retCode;
    private String retMsg;

    public String getProductID() {
        return productID;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
