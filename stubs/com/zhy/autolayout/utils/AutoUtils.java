package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for AutoLayout's AutoUtils (not the real library): scales the sizes of a view and its
 * children, written for a screen DESIGN_WIDTH pixels wide, to the real screen width.
 */
public class AutoUtils {
    /**
     * The design width is fixed at 720 pixels in this stub, while AutoLayout reads it from the
     * design_width meta-data in the app manifest.
     */
    private static final float DESIGN_WIDTH = 720;

    public static void autoSize(View view) {
        float f = view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = (int) (lp.width * f);
            if (lp.height > 0) lp.height = (int) (lp.height * f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.setMargins((int) (mp.leftMargin * f), (int) (mp.topMargin * f), (int) (mp.rightMargin * f), (int) (mp.bottomMargin * f));
            }
        }
        view.setPadding((int) (view.getPaddingLeft() * f), (int) (view.getPaddingTop() * f), (int) (view.getPaddingRight() * f), (int) (view.getPaddingBottom() * f));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoSize(group.getChildAt(i));
            }
        }
    }
}
