/*
 * Carries one interested string, null unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class UpdateTagModel {
    private String interested;

    public String getInterested() {
        return interested;
    }
}
