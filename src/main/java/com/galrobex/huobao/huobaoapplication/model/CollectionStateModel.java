/*
 * Wraps one collected flag, which stays false unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class CollectionStateModel {
    private boolean collected;

    public boolean isCollected() {
        return collected;
    }
}
