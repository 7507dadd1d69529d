/*
 * Shows the refund request for one order. The order passed under "orderInfo" supplies the buyer id
 * and order id, and initData fetches that refund's details using the token from the "loginUser"
 * preferences. Gson parses the reply on OkHttp's thread. The seller's avatar and nickname, the
 * contact phone, the problem text and up to three refund images are then set on the UI thread.
 * initView must run before initData, because the callback writes to the view fields that initView
 * assigns.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.model.RefundDetailsModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BuyerRefundDetailsActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private OrderModel.OrderInfoListBean orderInfo;
    private ImageView iv_icon;
    private TextView tv_nickName;
    private TextView tv_phone;
    private TextView tv_problem;
    private ImageView iv_images_one;
    private ImageView iv_images_two;
    private ImageView iv_images_three;
    private OkHttpClient mOkHttpClient;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_refund_details);
        YYBaseActivity.setColor(this, this.getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // Assumes the extras contain an OrderModel.OrderInfoListBean under "orderInfo". Its buyer
        // and order ids are required to build the request URL.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        initView();
        setListener();
        initData();
    }

    private void initData() {
        mOkHttpClient = new OkHttpClient();
        String token = sp.getString("token", "");
        // The path is built from the buyer's user id and the order id, both taken from the passed
        // order.
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://app.example/api/orders/%s/refund/%s/info",
                        orderInfo.getBuyer().getUserId(), orderInfo.getOrderId()));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            // On a network failure the screen is left unchanged.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // The whole body is read and parsed here, off the main thread. Only the view
                    // updates are posted below.
                    final RefundDetailsModel refundDetailsModel = gson.fromJson(response.body().string(), RefundDetailsModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(BuyerRefundDetailsActivity.this)
                                    .load("http://app.example" + refundDetailsModel.getSellerAvatarUrl())
                                    .placeholder(R.mipmap.touxiang_home_not)
                                    .error(R.mipmap.touxiang_home_not)
                                    .into(iv_icon);
                            tv_nickName.setText(refundDetailsModel.getSellerNickName());
                            tv_phone.setText(refundDetailsModel.getRefund().getContactPhone());
                            // Two full-width spaces are prefixed to indent the first line of the
                            // problem text.
                            tv_problem.setText("　　" + refundDetailsModel.getRefund().getProblem());
                            // The image field holds ';'-separated paths. Indexes 0, 1 and 2 fill
                            // the three image views in order, and any further paths are ignored.
                            // For example, "x.jpg;y.jpg" fills the first two views and leaves the
                            // third as it was.
                            String[] imageUrls = refundDetailsModel.getRefund().getImgUrl().split(";");
                            for (int i = 0; i < imageUrls.length; i++) {
                                if (i == 0) {
                                    Picasso.with(BuyerRefundDetailsActivity.this)
                                            .load("http://app.example" + imageUrls[0])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_one);
                                } else if (i == 1) {
                                    Picasso.with(BuyerRefundDetailsActivity.this)
                                            .load("http://app.example" + imageUrls[1])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_two);
                                } else if (i == 2) {
                                    Picasso.with(BuyerRefundDetailsActivity.this)
                                            .load("http://app.example" + imageUrls[2])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_three);
                                }
                            }
                        }
                    });

                } else {
                    // Non-success responses are closed without touching the screen.
                    response.close();
                }
            }
        });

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
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_problem = (TextView) findViewById(R.id.tv_problem);
        iv_images_one = (ImageView) findViewById(R.id.iv_images_one);
        iv_images_two = (ImageView) findViewById(R.id.iv_images_two);
        iv_images_three = (ImageView) findViewById(R.id.iv_images_three);
    }
}
