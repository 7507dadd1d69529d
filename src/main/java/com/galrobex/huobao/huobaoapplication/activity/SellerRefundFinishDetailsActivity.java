/*
 * Shows a seller a finished refund order, built only from the OrderModel passed as the "orderInfo"
 * intent extra, with no network request. initView binds every view and fills it from orderInfo in
 * one pass. It hides the service-time row when that time is zero, and it hides the buyer-message
 * block when there is no message. setListener then wires navigation: back, the buyer's home page,
 * the product's service details, and two contact buttons. Both contact buttons record the buyer's
 * nickname and open a chat. orderInfo is shared by both methods and must be set before either
 * runs.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class SellerRefundFinishDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back,iv_avatar,iv_icon;
    private TextView tv_nickName,tv_name,tv_city,tv_price,tv_unit,tv_quantity,
            tv_total,tv_orderNumber,tv_createTime,tv_payedTime,tv_serviceTime,tv_finishTime,
            tv_contact,tv_contact_b,tv_buyer_message;
    private View block_grey;
    private RelativeLayout rl_seller,rl_order_details,rl_buyer_leave_words;

    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_refund_finish_details);

        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // getExtras() returns null for an intent without extras, so this screen needs the
        // "orderInfo" extra to start.
        orderInfo = (OrderModel.OrderInfoListBean) this.getIntent().getExtras().getSerializable("orderInfo");

        // initView must come before setListener, because the listeners are attached to the fields
        // that initView assigns.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This row opens HisHomePageREActivity with the buyer's user id.
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundle carries an "OrderDetails" origin marker, the seller's user id and the
                // product id. ServiceDetailsActivity receives all three.
                Intent intent = new Intent(getApplicationContext(),ServiceDetailsActivity.class);
                Bundle data = new Bundle();
                data.putString("from","OrderDetails");
                data.putString("userId",orderInfo.getSeller().getUserId());
                data.putString("productId",orderInfo.getProductInfo().getProductId());
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buyer's id is mapped to their nickname in "ChatUserInfo". commit() writes
                // synchronously, so the entry is stored before ChatActivity is started.
                SharedPreferences mSharedPreferences =getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=mSharedPreferences.edit();
                editor.putString(orderInfo.getBuyer().getUserId(), orderInfo.getBuyer().getNickName());
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
                intent.putExtra("userId",orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
        // This is a second entry point with the same behavior as tv_contact: it stores the same
        // nickname mapping and opens a chat with the same buyer.
        tv_contact_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences mSharedPreferences =getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=mSharedPreferences.edit();
                editor.putString(orderInfo.getBuyer().getUserId(), orderInfo.getBuyer().getNickName());
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
                intent.putExtra("userId",orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
    }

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
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_contact_b = (TextView) findViewById(R.id.tv_contact_b);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar is the buyer's, and its relative path is appended to the host prefix.
        Picasso.with(this)
                .load("http://shop.example"+ orderInfo.getBuyer().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getBuyer().getNickName());
        // Only the first ';'-separated path is used as the thumbnail. For "x.jpg;y.jpg" that is
        // x.jpg, and a string without ';' is used whole.
        String imgUrl = orderInfo.getProductInfo().getImgUrl();
        String[] imgUrls = imgUrl.split(";");
        Picasso.with(this)
                .load("http://shop.example"+ imgUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // Appending "" turns the price into a String, so setText receives text rather than a
        // number.
        tv_price.setText(orderInfo.getProductInfo().getPrice()+"");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        // A zero service time is taken as unset. The row is hidden instead of showing a formatted
        // zero timestamp.
        if (orderInfo.getServiceTime() != 0) {
            tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        } else {
            tv_serviceTime.setVisibility(View.GONE);
        }
        tv_finishTime.setText("完成时间：" + DateHelper.getSDataFromLong(orderInfo.getFinishTime()));
        // A null or empty message hides both the leave-words row and the grey separator block, so
        // no empty section or gap remains.
        if (!TextUtils.isEmpty(orderInfo.getMessage()) && !"".equals(orderInfo.getMessage())){
            tv_buyer_message.setText(orderInfo.getMessage());
        }else{
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        }
    }
}
