/*
 * Lets the user choose personal or company certification before continuing. Tapping a row stores
 * the choice in type and shows only that row's check image. The next button then opens
 * AuthenticationPersonalActivity or AuthenticationCompanyActivity to match type. If nothing has
 * been chosen yet, it shows a toast asking the user to pick a category instead. The choice lives
 * only in this activity's field.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class BecomeServiceTypeActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private RelativeLayout rl_personal;
    private RelativeLayout rl_company;
    private ImageView iv_personal;
    private ImageView iv_company;
    private Button btn_nextStep;
    /**
     * Null until a row is tapped; after that it holds "personal" or "company", the only two values
     * the next button acts on.
     */
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_service_type);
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

        rl_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "personal";
                // The two check images are toggled opposite each other, so exactly one of them is
                // visible after any row tap.
                iv_personal.setVisibility(View.VISIBLE);
                iv_company.setVisibility(View.GONE);
            }
        });

        rl_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "company";
                iv_company.setVisibility(View.VISIBLE);
                iv_personal.setVisibility(View.GONE);
            }
        });

        btn_nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the literal first keeps the comparison from throwing while type is still
                // null.
                if("personal".equals(type)){
                    // This screen stays on the back stack, so the user can return and change the
                    // choice.
                    startActivity(new Intent(BecomeServiceTypeActivity.this,AuthenticationPersonalActivity.class));
                }else if("company".equals(type)){
                    startActivity(new Intent(BecomeServiceTypeActivity.this,AuthenticationCompanyActivity.class));
                }else{
                    // Reached only while type is still null, meaning no row has been tapped.
                    Toast.makeText(BecomeServiceTypeActivity.this, "请选择要认证的类别", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_personal = (RelativeLayout) findViewById(R.id.rl_personal);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        iv_company = (ImageView) findViewById(R.id.iv_company);
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);

    }
}
