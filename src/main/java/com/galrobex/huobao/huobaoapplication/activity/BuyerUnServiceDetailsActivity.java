/*
 * Shows one order to its buyer and lets them open the seller's page, the product details, a chat
 * with the seller, or request a refund. The order arrives as a Serializable extra and is read once
 * in onCreate. initView fills the screen from it, and setListener wires the actions that read it
 * again on each click. Each refund button asks for confirmation first and then calls buyerRefund.
 * That method posts to the server with the saved login token and closes the screen when the server
 * replies with the success code.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BuyerUnServiceDetailsActivity extends AutoLayoutActivity {

    /**
     * The order every view and click handler reads. It is set in onCreate before initView or
     * setListener runs, and nothing here replaces it afterwards.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    private ImageView iv_back;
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
    private TextView tv_buyer_message;
    private TextView tv_refund;
    private TextView tv_contact;
    private TextView tv_refund_b;
    private TextView tv_contact_b;
    private RelativeLayout rl_buyer_leave_words;
    /**
     * Separator view that is hidden together with the buyer-message row when the order has no
     * message.
     */
    private View block_grey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buyer_un_service_details);

        YYBaseActivity.setColor(BuyerUnServiceDetailsActivity.this, getResources().getColor(R.color.popup_hide_word));

        // The launching intent must carry extras with a Serializable under "orderInfo".
        // getExtras() returns null when the intent has no extras, and the next call would then
        // throw.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");

        // Must run before setListener, because setListener calls setOnClickListener on the views
        // found here. With the two calls swapped, those fields would still be null.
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

        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });

        // Opens the product screen with a "from" tag of "OrderDetails" plus the seller and product
        // IDs, all passed as strings in one Bundle.
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Refund button. tv_refund_b repeats this handler exactly, so a change to one should be
        // made to both. Only the positive button sends the request; the negative handler is empty
        // and the dialog simply dismisses.
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BuyerUnServiceDetailsActivity.this).setTitle("系统提示")//设置对话框标题

                        .setMessage("你确定要退款吗？")//设置显示的内容

                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定按钮的响应事件
                        //退款接口
                        buyerRefund(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                    }

                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();//在按键响应事件中显示此对话框

            }
        });

        // Before opening the chat, it saves the seller's nickname in the "ChatUserInfo"
        // preferences, keyed by the seller's user ID. commit() writes synchronously, so the entry
        // is stored before ChatActivity starts. tv_contact_b repeats this handler.
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(), orderInfo.getSeller().getNickName());
                editor.commit();
                Intent intent = new Intent(BuyerUnServiceDetailsActivity.this, ChatActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });

        // Second refund button, with the same confirmation and request as tv_refund.
        tv_refund_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BuyerUnServiceDetailsActivity.this).setTitle("系统提示")//设置对话框标题

                        .setMessage("你确定要退款吗？")//设置显示的内容

                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定按钮的响应事件
                        //退款接口
                        buyerRefund(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                    }

                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();//在按键响应事件中显示此对话框

            }
        });

        // Second contact button, with the same preference write and chat launch as tv_contact.
        tv_contact_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(), orderInfo.getSeller().getNickName());
                editor.commit();
                Intent intent = new Intent(BuyerUnServiceDetailsActivity.this, ChatActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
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
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_refund_b = (TextView) findViewById(R.id.tv_refund_b);
        tv_contact_b = (TextView) findViewById(R.id.tv_contact_b);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar URL is the fixed host prefix followed by the seller's avatar path. The same
        // mipmap is shown while loading and if loading fails.
        Picasso.with(this).load("http://api.example" + orderInfo.getSeller().getAvtarUrl()).placeholder(R.mipmap
                .jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());

        // imgUrl holds several image paths separated by semicolons, and only the first one is
        // shown. For example, "a.jpg;b.jpg" loads a.jpg. An empty string splits into one empty
        // element, so index 0 still exists and only the host prefix is requested.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this).load("http://api.example" + imageUrls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap
                .jzsb_home_l).into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // Appending an empty string turns the price value into text before it is displayed.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        // A quantity of 3, for example, is shown as "×3".
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");

        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // The creation and payment times are the order's long values formatted by DateHelper.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));

        // A null or empty message hides both the message row and its grey separator. Otherwise the
        // message is shown, and the row keeps the visibility set in the layout.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }

    /**
     * Sends the refund request asynchronously with OkHttp, building a new client for each call.
     * The callbacks run on an OkHttp worker thread, so every UI change inside them goes through
     * runOnUiThread.
     */
    private void buyerRefund(String user_id, String order_id) {
        SharedPreferences sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        // If no token is stored, the header becomes just "Bearer " and the request is still sent.
        String token = sp.getString("token", "");
        // 创建一个Form
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        // OkHttp requires a request body for POST, so an empty form body is attached. URL example:
        // user_id "u1" and order_id "o9" give .../api/user/u1/refund/order/o9.
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://api.example/api/user/%s/refund/order/%s", user_id, order_id))
                .post(requestBodyPost)
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a retry message. The screen stays open, so the user
                // can tap refund again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BuyerUnServiceDetailsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an exact 200 counts as success, so any other status, 201 included, leaves
                // the screen open with no message. Transport failures reach onFailure, which shows
                // a failure message.
                response.body().close();
                if (response.code() == Constants.NET_SUCCESS) {
                    // OkHttp calls back on a worker thread; the toast needs the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerUnServiceDetailsActivity.this, "退款申请提交成功", Toast.LENGTH_SHORT).show();
                            // On success, the screen closes and the user returns to the one that
                            // launched it.
                            finish();
                        }
                    });
                }
            }
        });
    }
}
