/*
 * Shows a read-only summary of an order's money transfer: the product total in two places, a fixed
 * payment-method label, and the finish time formatted by DateHelper. All data comes from an
 * OrderModel.OrderInfoListBean passed as the Serializable extra "orderInfo". The screen extends
 * AutoLayoutActivity and uses YYBaseActivity's static setColor for the status bar.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.AutoLayoutActivity;

public class MoneyToActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private TextView tv_refund_money_b;
    private TextView tv_way;
    private TextView tv_refund_money_s;
    private TextView tv_finishTime;
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_to);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        Intent intent = getIntent();
        // The extra must be present and of this type. initView reads orderInfo right away and
        // would fail otherwise.
        orderInfo = (OrderModel.OrderInfoListBean) intent.getExtras().getSerializable("orderInfo");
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
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_refund_money_b = (TextView) findViewById(R.id.tv_refund_money_b);
        tv_way = (TextView) findViewById(R.id.tv_way);
        tv_refund_money_s = (TextView) findViewById(R.id.tv_refund_money_s);
        tv_finishTime = (TextView) findViewById(R.id.tv_finishTime);
        // The same product total fills both the large and the small amount fields, each with a ￥
        // prefix.
        tv_refund_money_b.setText("￥" + orderInfo.getProductInfo().getTotal());
        tv_refund_money_s.setText("￥" + orderInfo.getProductInfo().getTotal());
        tv_way.setText("支付宝");
        // finishTime from the order is passed to DateHelper for display; the displayed format
        // depends on that helper.
        tv_finishTime.setText(DateHelper.getSDataFromLong(orderInfo.getFinishTime()));
    }
}
