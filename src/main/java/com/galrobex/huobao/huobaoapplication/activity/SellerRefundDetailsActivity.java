/*
 * Shows a seller the details of a buyer's refund request for one order. The order arrives as the
 * serializable "orderInfo" intent extra, and the login token comes from the "loginUser"
 * preferences. onCreate binds the views, wires the back button, and then starts an asynchronous
 * OkHttp GET. That request is built from the order's seller id and order id. Its JSON reply is
 * parsed by Gson into a RefundDetailsModel and shown on the UI thread: buyer avatar and nickname,
 * the problem text, and up to three evidence images. The views and orderInfo must both be set
 * before initData runs, because the request and its callback use them.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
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

public class SellerRefundDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back,iv_icon,iv_images_one,iv_images_two,iv_images_three;
    private TextView tv_nickName,tv_problem;

    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_refund_details);

        // sp must be assigned here, before initData, which reads the bearer token from it.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // getExtras() returns null when the intent has no extras, so starting this screen without
        // an "orderInfo" extra throws here.
        orderInfo = (OrderModel.OrderInfoListBean) this.getIntent().getExtras().getSerializable("orderInfo");

        // initView runs first because setListener and the response callback both write to the view
        // fields. initData runs last.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        mOkHttpClient = new OkHttpClient();
        String token = sp.getString("token", "");
        // Both path segments are filled with %s: the seller's user id first, then the order id.
        final Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/orders/%s/refund/%s/info",
                        orderInfo.getSeller().getUserId(),orderInfo.getOrderId()));
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs the request off the main thread. OkHttp calls the Callback methods on its
        // own background thread, which is why the view updates below are posted through
        // runOnUiThread.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status code equal to Constants.NET_SUCCESS is parsed. Any other code just
                // closes the body.
                if(response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // string() reads the whole body here on the background thread. The parsed
                    // model is final so the UI Runnable can capture it.
                    final RefundDetailsModel refundDetailsModel = gson.fromJson(response.body().string(), RefundDetailsModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(SellerRefundDetailsActivity.this)
                                    .load("http://shop.example"+ refundDetailsModel.getBuyerAvatarUrl())
                                    .placeholder(R.mipmap.touxiang_home_not)
                                    .error(R.mipmap.touxiang_home_not)
                                    .into(iv_icon);
                            tv_nickName.setText(refundDetailsModel.getBuyerNickName());
                            // The two full-width spaces before the problem text indent its first
                            // line.
                            tv_problem.setText("　　" + refundDetailsModel.getRefund().getProblem());
                            String imgUrl = refundDetailsModel.getRefund().getImgUrl();
                            // imgUrl holds relative paths separated by ';'. For example,
                            // "a.jpg;b.jpg" splits into two entries, which fill iv_images_one and
                            // iv_images_two, and iv_images_three is not loaded. A string without
                            // ';' yields one entry, and entries past the third are ignored.
                            String[] imgUrls = imgUrl.split(";");
                            for (int i = 0;i < imgUrls.length ;i ++){
                                if (i == 0){
                                    Picasso.with(SellerRefundDetailsActivity.this)
                                            .load("http://shop.example"+ imgUrls[0])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_one);
                                }else if (i == 1){
                                    Picasso.with(SellerRefundDetailsActivity.this)
                                            .load("http://shop.example"+ imgUrls[1])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_two);
                                }else if (i == 2){
                                    Picasso.with(SellerRefundDetailsActivity.this)
                                            .load("http://shop.example"+ imgUrls[2])
                                            .placeholder(R.mipmap.jzsb_home_l)
                                            .error(R.mipmap.jzsb_home_l)
                                            .into(iv_images_three);
                                }
                            }
                        }
                    });
                } else {
                    // A non-success body is closed so its connection is released, since it is
                    // never read.
                    response.body().close();
                }
            }
        });
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each field here must be bound before setListener attaches to iv_back and before the response
     * callback fills the other views.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_problem = (TextView) findViewById(R.id.tv_problem);
        iv_images_one = (ImageView) findViewById(R.id.iv_images_one);
        iv_images_two = (ImageView) findViewById(R.id.iv_images_two);
        iv_images_three = (ImageView) findViewById(R.id.iv_images_three);
    }
}
