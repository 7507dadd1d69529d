/*
 * Checks that elapsed times round up (90 s gives 2分钟前, 2 h 30 min gives 3小时前) and that future
 * times read 刚刚.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateHelperTest {
    @Test
    public void relativeTimeRoundsUpAndNamesTheUnit() {
        long now = System.currentTimeMillis();
        assertEquals("2分钟前", DateHelper.getStandardDate(now - 90 * 1000));
        assertEquals("3小时前", DateHelper.getStandardDate(now - (2 * 60 + 30) * 60 * 1000L));
        assertEquals("刚刚", DateHelper.getStandardDate(now + 60 * 1000));
    }
}
