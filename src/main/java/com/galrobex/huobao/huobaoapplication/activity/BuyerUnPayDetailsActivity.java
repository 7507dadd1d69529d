/*
 * Shows the details of a buyer's unpaid order and lets the buyer pay, cancel or message the
 * seller. onCreate reads a serialized order from the launching intent, then initView binds the
 * views and fills them from that order, and setListener wires the clicks. Every handler and the
 * cancel request read the shared orderInfo field, so it must be set before either step runs.
 * Payment, chat, seller profile and product details are handed off to other activities, while
 * cancelling is done here with an asynchronous POST that closes the screen on success.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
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

public class BuyerUnPayDetailsActivity extends AutoLayoutActivity {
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
    private TextView tv_pay;
    private TextView tv_cancel;
    private TextView tv_contact;
    /**
     * Order shown on this screen, read once in onCreate and never replaced; every view and click
     * handler reads from it.
     */
    private OrderModel.OrderInfoListBean orderInfo;
    private TextView tv_pay_b;
    private TextView tv_cancel_b;
    private TextView tv_contact_b;
    private TextView tv_buyer_message;
    private RelativeLayout rl_buyer_leave_words;
    private View block_grey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_un_pay_details);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // Precondition: the launching intent must carry extras with a Serializable under
        // "orderInfo"; without extras getExtras() returns null and this line throws.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // initView runs before setListener because the listeners are attached to view fields that
        // initView looks up.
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
        // Tapping the seller row opens that seller's home page, passing the seller's user id.
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        // Opens the product's detail page; "from" marks the caller as the order details screen,
        // alongside the seller and product ids.
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is passed as a String, so OrderPayActivity receives text rather than
                // the numeric value from getTotal().
                Intent intent = new Intent(BuyerUnPayDetailsActivity.this, OrderPayActivity.class);
                intent.putExtra("orderId", orderInfo.getOrderId());
                intent.putExtra("total",String.valueOf(orderInfo.getProductInfo().getTotal()));
                startActivity(intent);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling needs confirmation; only the positive button calls cancelOrder, and
                // the negative button's empty handler just lets the dialog close.
                new AlertDialog.Builder(BuyerUnPayDetailsActivity.this)
                        .setMessage("你确定要取消交易吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cancel request is built from the buyer's user id, not the
                                // seller's, together with the order id.
                                cancelOrder(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before opening the chat, the seller's nickname is stored in "ChatUserInfo" under
                // the seller's user id.
                SharedPreferences mSharedPreferences = getSharedPreferences(
                        "ChatUserInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(), orderInfo.getSeller().getNickName());
                // commit() writes synchronously, so the entry is saved before ChatActivity is
                // started on the next lines.
                editor.commit();
                Intent intent = new Intent(BuyerUnPayDetailsActivity.this, ChatActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        // The "_b" buttons are a second set of controls that repeat the pay, cancel and contact
        // behaviour of the first set exactly; changes to one set need matching changes in the
        // other.
        tv_pay_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyerUnPayDetailsActivity.this, OrderPayActivity.class);
                intent.putExtra("orderId", orderInfo.getOrderId());
                intent.putExtra("total",String.valueOf(orderInfo.getProductInfo().getTotal()));
                startActivity(intent);
            }
        });
        tv_cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(BuyerUnPayDetailsActivity.this)
                        .setMessage("你确定要取消交易吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        tv_contact_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences mSharedPreferences = getSharedPreferences(
                        "ChatUserInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getSeller().getUserId(), orderInfo.getSeller().getNickName());
                editor.commit();
                Intent intent = new Intent(BuyerUnPayDetailsActivity.this, ChatActivity.class);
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
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_pay_b = (TextView) findViewById(R.id.tv_pay_b);
        tv_cancel_b = (TextView) findViewById(R.id.tv_cancel_b);
        tv_contact_b = (TextView) findViewById(R.id.tv_contact_b);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar path from the order is relative and gets the server host prepended; the same
        // drawable serves as both the loading placeholder and the error image.
        Picasso.with(this)
                .load("http://shop.example" + orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());
        // The product image field may hold several paths joined by ';', and only the first is
        // shown; for example "a.jpg;b.jpg" yields "a.jpg". A value with no ';' gives a one-element
        // array, so index 0 exists whenever getImgUrl() is not null.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this)
                .load("http://shop.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        // The city, order number and creation time are shown with fixed Chinese label prefixes,
        // while quantity gets a leading "×" and total a trailing currency word.
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // createTime is passed to DateHelper.getSDataFromLong to turn it into display text.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        // When the buyer left no message, both the message row and the grey block are hidden, so
        // no empty section is shown; otherwise the row keeps its layout visibility and shows the
        // text.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }

    /**
     * Asks the server to cancel the order for the given user and shows the result as a toast;
     * returns at once because the call is queued.
     */
    private void cancelOrder(String user_id, String order_id) {
        SharedPreferences pref_memory = getSharedPreferences("loginUser", MODE_PRIVATE);
        // The bearer token comes from the "loginUser" preferences saved elsewhere at login.
        final String token = pref_memory.getString("token", "");
        // An empty form body is built because the POST carries no fields; the user and order ids
        // travel in the URL path.
        RequestBody requestBodyPost = new FormBody.Builder().build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/cancel/order/%s", user_id, order_id))
                .post(requestBodyPost)
                .build();
        OkHttpClient client = new OkHttpClient();
        // A new OkHttpClient is created on each call, and enqueue runs the request off the main
        // thread, so both callbacks arrive on a background thread.
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown on the UI thread, hence runOnUiThread inside the network
                // callbacks.
                BuyerUnPayDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BuyerUnPayDetailsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is closed right away because it is never read; the status code
                // is still available after closing.
                response.close();
                // Only a status equal to Constants.NET_SUCCESS counts as a successful
                // cancellation; any other code leaves the screen open with no message.
                if (response.code() == Constants.NET_SUCCESS) {
                    BuyerUnPayDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerUnPayDetailsActivity.this, "成功取消订单", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // On success the activity finishes, returning the user to the previous screen
                    // once the order has been cancelled.
                    finish();
                }
            }
        });
    }
}
