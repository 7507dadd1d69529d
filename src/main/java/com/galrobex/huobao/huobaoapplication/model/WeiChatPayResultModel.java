/*
 * Carries one integer result, read-only through its getter.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class WeiChatPayResultModel {
    private int result;

    public int getResult() {
        return result;
    }
}
