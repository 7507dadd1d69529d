/*
 * Shows the confirmation screen after a withdrawal, displaying the account and amount received as
 * intent extras. Every way out, including the header back icon, the finish button and the system
 * back key, starts `MyWalletActivity` with `FLAG_ACTIVITY_CLEAR_TOP`. When that wallet screen is
 * already in the task, this flag closes every activity above it, including this page and the
 * withdrawal form.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 提取现金成功
 */
public class WithdrawResultDetailsActivity extends AutoLayoutActivity {

    private String alipayAccount;
    private String moneyCount;
    private TextView tv_alipay_account;
    private Button btn_finish;
    private TextView tv_withdraw_count;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result_details);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));//传入相应的颜色
        Intent intent = getIntent();
        // Both extras are shown exactly as passed: the account unmasked and the amount as the raw
        // text the user entered.
        alipayAccount = intent.getStringExtra("alipayAccount");
        moneyCount = intent.getStringExtra("moneyCount");
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawResultDetailsActivity.this, MyWalletActivity.class);
                // `CLEAR_TOP` returns to an existing wallet screen and removes the screens above
                // it instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawResultDetailsActivity.this, MyWalletActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * `super` is not called, so the system back key takes the same wallet route as the buttons
     * instead of only closing this page.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        tv_withdraw_count = (TextView) findViewById(R.id.tv_withdraw_count);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        // The extras were read in `onCreate` before this method runs, so the text views receive
        // their values here.
        tv_alipay_account.setText(alipayAccount);
        tv_withdraw_count.setText(moneyCount);
    }
}
