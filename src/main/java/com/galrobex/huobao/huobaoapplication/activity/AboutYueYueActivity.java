/*
 * Shows a static about screen that only lets the user leave it. onCreate sets the layout, passes a
 * color to YYBaseActivity.setColor, looks up the back arrow and then wires it to finish the
 * activity.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class AboutYueYueActivity extends AutoLayoutActivity {
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_yue_yue);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    /**
     * Must run after initView, because iv_back is null until then and setOnClickListener would
     * throw.
     */
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }
}
