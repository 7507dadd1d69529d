/*
 * Collects the first half of a demand post: name, description, price, unit and city. The city
 * starts from the value cached in the myLocation preferences, and PostCityActivity can change it
 * through its result. Next requires a name and a price, then passes all five values as string
 * extras to PostDemandStep2Activity without closing this screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 发布需求第一步：名称、描述、价格、单位、城市；第二步选类别并提交。
 */
public class PostDemandStep1Activity extends AutoLayoutActivity {
    /**
     * Request code for the city picker. onActivityResult also requires RESULT_OK and a non-null
     * intent.
     */
    private static final int RESULT_LOAD_CITY = 2;
    private ImageView iv_back;
    private EditText et_name, et_description, et_price;
    private Spinner spinner_util;
    private RelativeLayout rl_city;
    private TextView tv_city;
    private Button btn_nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_demand_step1);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_CITY && resultCode == RESULT_OK && data != null) {
            // The picked city comes back under the city extra.
            tv_city.setText(data.getStringExtra("city"));
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_description = (EditText) findViewById(R.id.et_description);
        et_price = (EditText) findViewById(R.id.et_price);
        YYUtils.setPricePoint(et_price);
        spinner_util = (Spinner) findViewById(R.id.spinner_util);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        // Defaults to the city saved by the main screen's location lookup, or an empty string if
        // none has been saved yet.
        tv_city.setText(getSharedPreferences("myLocation", MODE_PRIVATE).getString("city", ""));
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PostDemandStep1Activity.this, PostCityActivity.class), RESULT_LOAD_CITY);
            }
        });
        btn_nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                String price = et_price.getText().toString().trim();
                // Name and price are trimmed before the empty checks and are sent trimmed. The
                // description is sent as typed and may be empty.
                if (name.isEmpty()) {
                    Toast.makeText(PostDemandStep1Activity.this, "信息名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (price.isEmpty()) {
                    Toast.makeText(PostDemandStep1Activity.this, "价格不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PostDemandStep1Activity.this, PostDemandStep2Activity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("description", et_description.getText().toString());
                    intent.putExtra("price", price);
                    // The unit is the spinner's selected item, as text.
                    intent.putExtra("units", spinner_util.getSelectedItem().toString());
                    intent.putExtra("city", tv_city.getText().toString());
                    // This screen stays on the back stack, so returning from step two keeps the
                    // values entered here.
                    startActivity(intent);
                }
            }
        });
    }
}
