/*
 * Declares one permission name as a constant string, nested under permission.
 */
package com.galrobex.huobao.huobaoapplication;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.galrobex.huobao.huobaoapplication.permission.JPUSH_MESSAGE";
    }
}
