/*
 * Shows a score screen. onCreate inflates the layout, passes the popup_hide_word colour to
 * YYBaseActivity.setColor, looks up the back arrow and six score text views, then wires the back
 * arrow to close the screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class MyTotalScoreActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private TextView tv_totalScore,tv_integrityScore,tv_identityScore,tv_careerScore,tv_tradeScore,tv_attnScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_total_score);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // initView must run before setListener, because setListener dereferences iv_back, which
        // stays null until findViewById fills it.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this screen and returns to whichever activity started it.
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_totalScore = (TextView) findViewById(R.id.tv_totalScore);
        tv_integrityScore = (TextView) findViewById(R.id.tv_integrityScore);
        tv_identityScore = (TextView) findViewById(R.id.tv_identityScore);
        tv_careerScore = (TextView) findViewById(R.id.tv_careerScore);
        tv_tradeScore = (TextView) findViewById(R.id.tv_tradeScore);
        tv_attnScore = (TextView) findViewById(R.id.tv_attnScore);
    }

}
