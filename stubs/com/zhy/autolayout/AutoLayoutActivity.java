package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * Stand-in for AutoLayout's activity (not the real library): an AppCompatActivity whose content
 * view, written in design pixels, is scaled to the screen once it is set.
 */
public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        AutoUtils.autoSize(findViewById(android.R.id.content));
    }
}
