/*
 * Shows a seller the details of an order whose buyer has asked for a refund. onCreate reads the
 * serialized order from the launching Intent. initView fills the buyer, product, time and message
 * views from that order, and setListener wires up navigation. initData then fetches the refund
 * record with OkHttp and, back on the UI thread, shows the buyer's stated problem and up to three
 * images. The order held in orderInfo is the state every step reads, so it must be set before any
 * of them runs.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.model.RefundDetailsModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @desc: 卖家退款详情
 */

public class SellerRefundingDetailsActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private RelativeLayout rl_seller;
    private RelativeLayout rl_order_details;
    private RelativeLayout rl_buyer_leave_words;

    private TextView tv_nickName;
    private TextView tv_contact;
    private TextView tv_in_refund;
    private ImageView iv_avatar;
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
    private TextView tv_explain;
    private ImageView iv_images_one;
    private ImageView iv_images_two;
    private ImageView iv_images_three;

    private TextView tv_buyer_message;
    private View block_grey;

    /**
     * Holds the login preferences; only the stored token is read from it, to authorize the refund
     * request in initData.
     */
    private SharedPreferences sp;
    /**
     * Created in initData for the one refund-info request this screen makes.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Order handed over by the previous screen; view text, click targets and the request URL are
     * all built from it.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_refunding_details);
        // Must be opened before initData runs, because initData reads the token from it.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        YYBaseActivity.setColor(SellerRefundingDetailsActivity.this, getResources().getColor(R.color.popup_hide_word));

        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry a serializable "orderInfo" extra; without it, initView
        // and initData fail on a null order.
        orderInfo = (OrderModel.OrderInfoListBean) bundle.getSerializable("orderInfo");

        // initView comes first because it both finds the views and reads orderInfo. setListener
        // needs those views to attach to, and the refund callback in initData writes into them.
        initView();
        setListener();
        initData();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Although the field is named for the seller, this row opens HisHomePageREActivity for the
        // buyer's user id.
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
        // Opens ServiceDetailsActivity with from set to "OrderDetails", plus the seller's id and
        // the product id, so that screen can load the product listing.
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
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注意这里，需要先保存USERINFO，然后打开聊天页面
                SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getBuyer().getUserId(), orderInfo.getBuyer().getNickName());
                // commit() writes synchronously, so the buyer's nickname, keyed by the buyer's id,
                // is stored before ChatActivity starts and reads it.
                editor.commit();

                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
        // Passes the same order object on to SellerRefundDetailsActivity, so that screen needs no
        // new lookup to know which order it concerns.
        tv_in_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SellerRefundDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds an authorized GET for the refund record of this order and runs it asynchronously;
     * only the explanation text and the three image views are filled from the response.
     */
    private void initData() {
        mOkHttpClient = new OkHttpClient();

        String token = sp.getString("token", "");

        // The path takes the seller's user id first and the order id second.
        String url = String.format("https://shop.example/api/orders/%s/refund/%s/info", orderInfo.getSeller().getUserId(), orderInfo.getOrderId());
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(url);
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue returns at once, and OkHttp calls back on its own worker thread, not the main
        // thread.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the body is closed to release the connection, and the views
                // keep what the layout gave them.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                Gson gson = new Gson();
                // string() reads the whole body in one go and closes it. Gson returns null for an
                // empty body, which the next check handles.
                final RefundDetailsModel refundDetailsModel = gson.fromJson(response.body().string(), RefundDetailsModel.class);
                if (refundDetailsModel == null || refundDetailsModel.getRefund() == null) {
                    return;
                }
                // View changes must happen on the main thread, so the parsed model is handed over
                // through runOnUiThread.
                SellerRefundingDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Two ideographic spaces (U+3000) put a full-width indent in front of the
                        // problem text.
                        tv_explain.setText("\u3000\u3000" + refundDetailsModel.getRefund().getProblem());

                        // The image field holds paths joined by ";". For example, "a.jpg;b.jpg;"
                        // splits into ["a.jpg", "b.jpg"], since Java's split drops trailing empty
                        // strings, so only the first two views get images.
                        String[] imgUrl = refundDetailsModel.getRefund().getImgUrl().split(";");
                        // Only indexes 0 to 2 map to a view; a fourth or later path is skipped.
                        // Each load gets the host prefix plus a placeholder and error image.
                        for (int i = 0; i < imgUrl.length; i++) {
                            if (i == 0) {
                                Picasso.with(SellerRefundingDetailsActivity.this).load("http://shop.example" + imgUrl[0])
                                        .placeholder(R.mipmap.jzsb_home_l)
                                        .error(R.mipmap.jzsb_home_l)
                                        .into(iv_images_one);
                            } else if (i == 1) {
                                Picasso.with(SellerRefundingDetailsActivity.this).load("http://shop.example" + imgUrl[1])
                                        .placeholder(R.mipmap.jzsb_home_l)
                                        .error(R.mipmap.jzsb_home_l)
                                        .into(iv_images_two);
                            } else if (i == 2) {
                                Picasso.with(SellerRefundingDetailsActivity.this).load("http://shop.example" + imgUrl[2])
                                        .placeholder(R.mipmap.jzsb_home_l)
                                        .error(R.mipmap.jzsb_home_l)
                                        .into(iv_images_three);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Besides looking up every view, this fills them all from orderInfo. It reads only the passed
     * order and makes no network call.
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
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_in_refund = (TextView) findViewById(R.id.tv_in_refund);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        iv_images_one = (ImageView) findViewById(R.id.iv_images_one);
        iv_images_two = (ImageView) findViewById(R.id.iv_images_two);
        iv_images_three = (ImageView) findViewById(R.id.iv_images_three);

        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The buyer's relative avatar path is joined to the host prefix. The placeholder shows
        // while loading, and the same image is used if the load fails.
        Picasso.with(SellerRefundingDetailsActivity.this).load("http://shop.example" + orderInfo.getBuyer().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getBuyer().getNickName());
        // Only the first ";"-separated product image is shown. For example, "p1.png;p2.png" loads
        // only p1.png into iv_icon.
        String[] imgUrl = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(SellerRefundingDetailsActivity.this).load("http://shop.example" + imgUrl[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×"+orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        // A service time of 0 means none was set, so its row is hidden rather than showing a date
        // formatted from zero.
        if (orderInfo.getServiceTime() != 0) {
            tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        } else {
            tv_serviceTime.setVisibility(View.GONE);
        }

        // A null or empty buyer message hides both the message row and the grey divider block with
        // it. Otherwise the message text is shown.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }
}
