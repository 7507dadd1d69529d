/*
 * Shows a finished order from the buyer's side, built entirely from the order object passed in the
 * launching Intent under "orderInfo". onCreate reads that object first; initView then fills every
 * view from it, and setListener attaches click handlers that read the seller and product from it
 * again. So the extra must be present before either step runs. Tapping the seller row opens the
 * seller's home page, and tapping the order row opens the product's service details. Either
 * contact view stores the seller's id and nickname in the "ChatUserInfo" preferences, then opens a
 * chat with that seller.
 */
package com.galrobex.huobao.huobaoapplication.activity;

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

public class BuyerOrderFinishDetailsActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private OrderModel.OrderInfoListBean orderInfo;
    private RelativeLayout rl_seller;
    private RelativeLayout rl_order_details;
    private ImageView iv_avatar;
    private TextView tv_nickName;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_city;
    private TextView tv_price;
    private TextView tv_unit;
    private TextView tv_quantity;
    private TextView tv_total;
    private TextView tv_orderNumber;
    private TextView tv_createTime;
    private TextView tv_payedTime;
    private TextView tv_serviceTime;
    private TextView tv_finishTime;
    private TextView tv_contact;
    private TextView tv_contact_b;
    private RelativeLayout rl_buyer_leave_words;
    private TextView tv_buyer_message;
    private View block_grey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_order_finsh_details);
        YYBaseActivity.setColor(this, this.getResources().getColor(R.color.popup_hide_word));
        // Assumes the extras and the "orderInfo" entry exist, and that the sender stored an
        // OrderModel.OrderInfoListBean under that key, since the cast requires it. Every later
        // step reads this field.
        orderInfo= (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // initView must run before setListener, because the listeners are attached to view fields
        // that initView assigns.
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
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller's user id is the only extra handed to the home page screen.
                Intent gotoChatUserInfomation = new Intent(getApplicationContext(),HisHomePageREActivity.class);
                gotoChatUserInfomation.putExtra("userId",orderInfo.getSeller().getUserId());
                startActivity(gotoChatUserInfomation);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),ServiceDetailsActivity.class);
                // Origin tag, seller id and product id travel together in one Bundle. The
                // receiving screen decides what the "from" value changes.
                Bundle data=new Bundle();
                data.putString("from","OrderDetails");
                data.putString("userId",orderInfo.getSeller().getUserId());
                data.putString("productId",orderInfo.getProductInfo().getProductId());
                i.putExtras(data);
                startActivity(i);
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes seller id as the key and nickname as the value before the chat starts.
                // commit() writes synchronously, so the entry is saved before ChatActivity
                // launches. Repeated taps overwrite the same key.
                SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo",MODE_PRIVATE);
                SharedPreferences.Editor editor =mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(),orderInfo.getSeller().getNickName());
                editor.commit();
                Intent i=new Intent(BuyerOrderFinishDetailsActivity.this,ChatActivity.class);
                i.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(i);
            }
        });
        tv_contact_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the tv_contact handler, so both contact views behave identically.
                SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo",MODE_PRIVATE);
                SharedPreferences.Editor editor =mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(),orderInfo.getSeller().getNickName());
                editor.commit();
                Intent i=new Intent(BuyerOrderFinishDetailsActivity.this,ChatActivity.class);
                i.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(i);
            }
        });
    }

    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        rl_seller= (RelativeLayout) findViewById(R.id.rl_seller);
        rl_order_details= (RelativeLayout) findViewById(R.id.rl_order_details);
        iv_avatar= (ImageView) findViewById(R.id.iv_avatar);
        tv_nickName= (TextView) findViewById(R.id.tv_nickName);
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_city= (TextView) findViewById(R.id.tv_city);
        tv_price= (TextView) findViewById(R.id.tv_price);
        tv_unit= (TextView) findViewById(R.id.tv_unit);
        tv_quantity= (TextView) findViewById(R.id.tv_quantity);
        tv_total= (TextView) findViewById(R.id.tv_total);
        tv_orderNumber= (TextView) findViewById(R.id.tv_orderNumber);
        tv_createTime= (TextView) findViewById(R.id.tv_createTime);
        tv_payedTime= (TextView) findViewById(R.id.tv_payedTime);
        tv_serviceTime= (TextView) findViewById(R.id.tv_serviceTime);
        tv_finishTime= (TextView) findViewById(R.id.tv_finishTime);
        tv_contact= (TextView) findViewById(R.id.tv_contact);
        tv_contact_b=(TextView) findViewById(R.id.tv_contact_b);
        tv_buyer_message= (TextView) findViewById(R.id.tv_buyer_message);
        rl_buyer_leave_words= (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey=findViewById(R.id.block_grey);


        // The seller's avatar path is appended to the fixed host prefix. The same drawable is
        // shown while loading and on error.
        Picasso.with(this)
                .load("http://app.example"+orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());
        // The image field holds ';'-separated paths, and only the first is shown. For example,
        // "a.jpg;b.jpg" splits to ["a.jpg","b.jpg"] and loads a.jpg. A value without ';' gives a
        // one-element array holding the whole string.
        String[] imageUrls=orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this)
                .load("http://app.example"+imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址："+orderInfo.getProductInfo().getCityName());
        // Concatenating with "" turns the price into a String, so setText treats it as text
        // whatever its declared type.
        tv_price.setText(""+orderInfo.getProductInfo().getPrice());
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×"+orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal()+"元");
        tv_orderNumber.setText("订单编号："+orderInfo.getOrderNumber());
        tv_createTime.setText("创建时间："+ DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        // A timestamp of 0 is treated as "not reached", and its row is set to GONE so it takes no
        // space. Otherwise DateHelper formats the long. The same rule is applied to the service
        // and finish times below.
        if(orderInfo.getPayedTime()!=0){
            tv_payedTime.setText("支付时间："+DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        }else{
            tv_payedTime.setVisibility(View.GONE);
        }
        if(orderInfo.getServiceTime()!=0){
            tv_serviceTime.setText("服务时间："+DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        }else{
            tv_serviceTime.setVisibility(View.GONE);
        }
        if(orderInfo.getFinishTime()!=0){
            tv_finishTime.setText("完成时间："+DateHelper.getSDataFromLong(orderInfo.getFinishTime()));
        }else{
            tv_finishTime.setVisibility(View.GONE);
        }
        // When the buyer left no message, both the message section and the grey block beside it
        // are hidden, so no empty gap remains.
        if(TextUtils.isEmpty(orderInfo.getMessage())||"".equals(orderInfo.getMessage())){
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        }else{
            tv_buyer_message.setText(orderInfo.getMessage());
        }


    }
}
