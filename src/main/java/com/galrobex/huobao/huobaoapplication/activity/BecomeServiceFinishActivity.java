/*
 * Confirmation screen shown once the service application steps are done. The back icon and the
 * system back key both just close it. The progress button opens MyAccountActivity and closes this
 * screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class BecomeServiceFinishActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private Button btn_query_progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_service_finish);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    /**
     * Back is routed straight to finish(), so it behaves the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_query_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BecomeServiceFinishActivity.this,MyAccountActivity.class));
                // Finishing after the start means backing out of the account screen skips this
                // confirmation.
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_query_progress = (Button) findViewById(R.id.btn_query_progress);
    }
}
