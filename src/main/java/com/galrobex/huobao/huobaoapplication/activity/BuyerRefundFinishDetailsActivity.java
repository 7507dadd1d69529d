/*
 * Shows a details screen for an order whose refund has finished, built from the
 * OrderModel.OrderInfoListBean passed in under the "orderInfo" extra. onCreate reads that order
 * into a field, then initView looks up and fills every view, and setListener wires the taps. Both
 * methods read the same field, so it must be set before either runs. Taps open the seller's home
 * page or the product's service page. Either of two money views opens MoneyToActivity, which gets
 * the whole order again under the same key.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

public class BuyerRefundFinishDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back, iv_avatar, iv_icon;
    private TextView tv_nickName, tv_name, tv_city, tv_price, tv_unit, tv_quantity, tv_total,
            tv_orderNumber, tv_createTime, tv_payedTime, tv_serviceTime, tv_finishTime, tv_buyer_message,
            tv_money;
    private TextView tv_money_b;
    private RelativeLayout rl_seller, rl_order_details, rl_buyer_leave_words;
    private View block_grey;

    /**
     * Set once in onCreate and never replaced; initView and every listener except back read from
     * it.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_refund_finish_details);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // getExtras gives null when the intent has no extras, so a launch without "orderInfo"
        // fails here or in initView.
        Bundle bundle = getIntent().getExtras();
        orderInfo = (OrderModel.OrderInfoListBean) bundle.getSerializable("orderInfo");

        // initView has to come first because setListener attaches to the fields it assigns;
        // swapping the two calls would call setOnClickListener on null.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen and returns to whatever started it.
                BuyerRefundFinishDetailsActivity.this.finish();
            }
        });
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                // The seller's userId is the only extra the home-page screen receives.
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The service page receives three string extras: "from" set to "OrderDetails", the
                // seller's userId and the productId.
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tv_money and tv_money_b run identical code, so any change to one listener should
                // be made to the other as well.
                Intent intent = new Intent(BuyerRefundFinishDetailsActivity.this, MoneyToActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_money_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyerRefundFinishDetailsActivity.this, MoneyToActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up all views first, then fills them from orderInfo; each chain through getSeller() and
     * getProductInfo() expects those parts to be present.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_seller = (RelativeLayout) findViewById(R.id.rl_seller);
        rl_order_details = (RelativeLayout) findViewById(R.id.rl_order_details);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_payedTime = (TextView) findViewById(R.id.tv_payedTime);
        tv_serviceTime = (TextView) findViewById(R.id.tv_serviceTime);
        tv_finishTime = (TextView) findViewById(R.id.tv_finishTime);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money_b = (TextView) findViewById(R.id.tv_money_b);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar path from the order is appended to a fixed host prefix; jzsb_home_l shows
        // while loading and stays if the load fails.
        Picasso.with(BuyerRefundFinishDetailsActivity.this).load("http://api.example" + orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());

        // only the first of the ";"-separated product images is shown
        String imgUrls = orderInfo.getProductInfo().getImgUrl();
        // For "a.jpg;b.jpg", imageUrls[0] is "a.jpg", and a value without ";" is used whole. A null
        // imgUrl throws here.
        String[] imageUrls = imgUrls.split(";");
        Picasso.with(BuyerRefundFinishDetailsActivity.this).load("http://api.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);

        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // Appending "" passes text to setText; an int passed directly would be read as a resource
        // id.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        // The total gets a currency suffix, while the price above is shown bare next to its unit.
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");

        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // Each timestamp goes through DateHelper.getSDataFromLong and follows its label prefix;
        // the create, paid and finish rows are shown whatever the value.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        // A zero service time hides the whole row rather than formatting zero, so only a set time
        // is displayed.
        if (orderInfo.getServiceTime() != 0) {
            tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        } else {
            tv_serviceTime.setVisibility(View.GONE);
        }
        tv_finishTime.setText("完成时间：" + DateHelper.getSDataFromLong(orderInfo.getFinishTime()));

        // TextUtils.isEmpty is already true for both null and "", so either case hides the
        // leave-words row together with the grey block beside it, and tv_buyer_message keeps its
        // layout text.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }
}
