/*
 * ViewPager whose touch handlers catch IllegalArgumentException from the superclass instead of
 * letting it propagate.
 */
package com.galrobex.huobao.huobaoapplication.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图用的ViewPager：忽略多点缩放时的 pointerIndex out of range 异常
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failing event is reported as not handled, so the app does not crash and the
            // pager carries on with later events.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // When intercepting fails, the event is left to the children.
            return false;
        }
    }
}
