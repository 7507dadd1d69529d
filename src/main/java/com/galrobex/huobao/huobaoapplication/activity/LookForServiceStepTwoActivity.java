/*
 * Second step of a service search: the user chooses which kind of provider to search. Each of the
 * three buttons highlights itself, disables the other two, opens LookForServiceResultActivity with
 * the search_text received from step one and a userType, then finishes. So back navigation from
 * the results skips this screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;

public class LookForServiceStepTwoActivity extends YYBaseActivity {

    private ImageView iv_back;
    private Button bt_person;
    private Button bt_company;
    private Button bt_all;

    /**
     * Received from LookForServiceStepOneActivity and passed through unchanged to the result
     * screen.
     */
    private String search_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for_service_step_two);
        setColor(this, getResources().getColor(R.color.popup_hide_word));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras, because getExtras is dereferenced directly.
        search_text = bundle.getString("search_text");

        initView();
        setListener();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_person = (Button) findViewById(R.id.bt_person);
        bt_company = (Button) findViewById(R.id.bt_company);
        bt_all = (Button) findViewById(R.id.bt_all);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen button is highlighted, and the other two stop accepting taps so a
                // second choice cannot start another result screen before finish runs.
                bt_person.setBackgroundResource(R.drawable.btn_step_two_pink);
                bt_person.setTextColor(getResources().getColor(R.color.bottom_text_color_normal));
                bt_company.setClickable(false);
                bt_all.setClickable(false);
                Intent intent = new Intent(LookForServiceStepTwoActivity.this, LookForServiceResultActivity.class);
                intent.putExtra("search_text", search_text);
                // userType 0 is put here, 1 for bt_company and -1 for bt_all.
                // LookForServiceResultActivity sends the value as-is in its request body.
                intent.putExtra("userType", 0);
                startActivity(intent);
                // Finishing removes this picker, so leaving the result screen returns to step one.
                finish();
            }
        });
        bt_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_company.setBackgroundResource(R.drawable.btn_step_two_pink);
                bt_company.setTextColor(getResources().getColor(R.color.bottom_text_color_normal));
                bt_person.setClickable(false);
                bt_all.setClickable(false);
                Intent intent = new Intent(LookForServiceStepTwoActivity.this, LookForServiceResultActivity.class);
                intent.putExtra("search_text", search_text);
                intent.putExtra("userType", 1);
                startActivity(intent);
                finish();
            }
        });
        bt_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_all.setBackgroundResource(R.drawable.btn_step_two_pink);
                bt_all.setTextColor(getResources().getColor(R.color.bottom_text_color_normal));
                bt_person.setClickable(false);
                bt_company.setClickable(false);
                Intent intent = new Intent(LookForServiceStepTwoActivity.this, LookForServiceResultActivity.class);
                intent.putExtra("search_text", search_text);
                intent.putExtra("userType", -1);
                startActivity(intent);
                finish();
            }
        });
    }
}
