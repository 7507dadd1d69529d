/*
 * Wraps one success flag, false unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class EditActivityStepOneModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
