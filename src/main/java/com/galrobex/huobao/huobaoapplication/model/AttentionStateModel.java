/*
 * Holds a single attention flag, false unless set.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class AttentionStateModel {
    private boolean attention;

    public boolean isAttention() {
        return attention;
    }
}
