/*
 * Screen for choosing an account to bind. Its Alipay row opens BindALiPayActivity and the back
 * icon closes the screen. This screen is not finished when the binding screen opens, so it stays
 * on the back stack beneath it.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class BindAccountActivity extends AutoLayoutActivity {

    private RelativeLayout rl_bind_aLiPay;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        rl_bind_aLiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindAccountActivity.this,BindALiPayActivity.class));
            }
        });
    }

    /**
     * Must run before setListener, since both listeners are attached to the views found here.
     */
    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_bind_aLiPay = (RelativeLayout) findViewById(R.id.rl_bind_aLiPay);

    }
}
