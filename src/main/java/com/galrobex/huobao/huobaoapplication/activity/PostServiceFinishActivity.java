/*
 * Confirmation screen shown after a service is published, holding the productId from the launching
 * Intent. The finish label, the home button and the back key all open the home activity, and this
 * screen is not finished by any of them. The details button opens the service details screen with
 * the productId and a "from" value naming this class.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class PostServiceFinishActivity extends AutoLayoutActivity {

    private TextView tv_finish;
    private TextView btn_backHome;
    private TextView btn_showDetails;
    private String  productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_service_finish);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        // May be null if the launcher gave no "productId" extra; it is passed on unchanged.
        productId = getIntent().getStringExtra("productId");
        initView();
        setListener();
    }


    private void initView(){
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        btn_backHome = (TextView) findViewById(R.id.btn_backHome);
        btn_showDetails = (TextView) findViewById(R.id.btn_showDetails);
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
    }

    private void setListener(){
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
            }
        });
        btn_backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
            }
        });
        btn_showDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceFinishActivity.this,ServiceDetailsActivity.class);
                // Extras go in a Bundle here, where the other screens use putExtra directly.
                Bundle bundle = new Bundle();
                bundle.putString("from","PostServiceFinishActivity");
                bundle.putString("productId",productId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
