/*
 * Entry screen for becoming a service provider. Its button opens BecomeServiceTypeActivity, where
 * the certification type is chosen, and the back icon closes this screen. initView looks up both
 * views before setListener attaches handlers to them.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class BecomeServerActivity extends AutoLayoutActivity {
    private Button btn_becomeServer;
    private ImageView iv_back;
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_server);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        initView();
        setListener();
    }

    private void setListener() {
        btn_becomeServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so backing out of the type picker returns here.
                startActivity(new Intent(BecomeServerActivity.this,BecomeServiceTypeActivity.class));
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run before setListener, since both listeners are attached to the views found here.
     */
    private void initView() {
        btn_becomeServer = (Button) findViewById(R.id.btn_becomeServer);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }
}
