/*
 * Takes an order id and total from the launching intent, lets the user pick Alipay or WeChat Pay,
 * and starts the chosen payment. Pressing pay asks the shop server for payment data signed for
 * that order, using the bearer token from the "loginUser" preferences. For Alipay, the returned
 * order string goes to the Alipay SDK on a worker thread. Its raw result comes back to mHandler on
 * the UI thread, which opens the success screen or shows a toast. For WeChat, the returned
 * parameters become a PayReq sent to the WeChat client after orderId and total are saved in the
 * "weiXinSP" preferences, and no result is handled here.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.BoundAlipayAccountSignModel;
import com.galrobex.huobao.huobaoapplication.model.PayResult;
import com.galrobex.huobao.huobaoapplication.model.WeiXinPayInfoModel;
import com.galrobex.huobao.huobaoapplication.model.WeiXinPayModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OrderPayActivity extends AutoLayoutActivity {
    private RelativeLayout rl_aLiPay;
    private RadioButton rb_aLiPay;
    private RelativeLayout rl_weChatPay;
    private RadioButton rb_weChatPay;
    private OkHttpClient mOkHttpClient;
    private String orderId;
    private TextView tv_order_price;
    /**
     * Amount text passed through unchanged: it is shown with a currency suffix, stored for the
     * WeChat flow and forwarded to the success screen.
     */
    private String total;
    private SharedPreferences sp;
    /**
     * Preferences written just before the WeChat request, so the order id and total are kept while
     * the WeChat client handles the payment.
     */
    private SharedPreferences weiXinSP;
    private TextView tv_cancel;
    private TextView tv_pay;
    private IWXAPI msgApi;
    /**
     * Written in the HTTP callback and read right after by payWeiXin on the same callback thread.
     */
    private WeiXinPayInfoModel weiXinPayInfo;
    private ImageView iv_back;

    /**
     * Tag for messages that carry an Alipay result; mHandler ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay, and only its status
                    // code drives the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签并验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(OrderPayActivity.this,OrderPaySuccessActivity.class);
                        intent.putExtra("payType","支付宝支付");
                        intent.putExtra("total",total);
                        startActivity(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderPayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(OrderPayActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        YYBaseActivity.setColor(OrderPayActivity.this,getResources().getColor(R.color.popup_hide_word));
        // The WeChat API object is created and registered once here, before sendReq in payWeiXin
        // can use it.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("WECHAT_APP_ID");
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        weiXinSP = getSharedPreferences("weiXinSP",MODE_PRIVATE);
        Intent intent = getIntent();
        // Both extras must be read before initView, which displays total; a missing extra leaves
        // its field null.
        orderId = intent.getStringExtra("orderId");
        total = intent.getStringExtra("total");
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
        // Clicking a row toggles its button: a checked one is cleared, which leaves no method
        // chosen, and an unchecked one is checked while the other method is cleared.
        rl_aLiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb_aLiPay.isChecked()) {
                    rb_aLiPay.setChecked(false);
                } else {
                    rb_aLiPay.setChecked(true);
                    rb_weChatPay.setChecked(false);
                }
            }
        });
        rl_weChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb_weChatPay.isChecked()) {
                    rb_weChatPay.setChecked(false);
                } else {
                    rb_weChatPay.setChecked(true);
                    rb_aLiPay.setChecked(false);
                }
            }
        });
        // These checked-change listeners keep the two buttons exclusive even when a button itself
        // is tapped, so at most one method is checked when pay is pressed.
        rb_weChatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_aLiPay.setChecked(false);
                }
            }
        });
        rb_aLiPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_weChatPay.setChecked(false);
                }
            }
        });
        // Cancel returns to IAmBuyerActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the
        // activities above an existing instance in the task, and passes position 1.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderPayActivity.this,IAmBuyerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("position",1);
                startActivity(intent);
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the buttons are exclusive, at most one of the two payment branches runs;
                // the final toast appears only when neither method is checked.
                if (rb_aLiPay.isChecked()) {
                    initSignOrderToBindAccount();
                }
                if (rb_weChatPay.isChecked()) {
                    // 微信客户端支持支付的最低 API 版本
                    if (msgApi.getWXAppSupportAPI() >= 570425345) {
                        initWeChatPayData();
                    } else {
                        Toast.makeText(OrderPayActivity.this,"您的手机内没有用于微信支付的微信客户端",Toast.LENGTH_SHORT).show();
                    }
                } else if (!rb_aLiPay.isChecked()) {
                    Toast.makeText(OrderPayActivity.this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initWeChatPayData() {
        // A new OkHttpClient is built on each pay press; enqueue delivers callbacks on an OkHttp
        // background thread, which is why toasts below go through runOnUiThread.
        mOkHttpClient = new OkHttpClient();
        // A missing token produces the header value "Bearer " with nothing after it.
        String token = sp.getString("token","");
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/pay/unified/weixin/%s",orderId));
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderPayActivity.this,"获取订单信息失败请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A failed request makes the pay button clickable again so the user can
                        // retry.
                        tv_pay.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a response whose status equals Constants.NET_SUCCESS is read; any other
                // status only closes the response.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final WeiXinPayModel weiXinPayModel = gson.fromJson(response.body().string(), WeiXinPayModel.class);
                    if (weiXinPayModel.getRetCode() == 0) {
                        // The server's unifiedOrder field is itself a JSON string, so it is parsed
                        // a second time into the payment parameters before payWeiXin builds the
                        // request.
                        weiXinPayInfo = gson.fromJson(weiXinPayModel.getUnifiedOrder(),WeiXinPayInfoModel.class);
                        payWeiXin();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderPayActivity.this,"服务器异常RetCode=" + weiXinPayModel.getRetCode(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    response.close();
                }
                tv_pay.setClickable(true);
            }
        });
    }

    private void payWeiXin() {
        // commit writes synchronously, so orderId and total are stored before control passes to
        // the WeChat client.
        SharedPreferences.Editor editor = weiXinSP.edit();
        editor.putString("orderId",orderId);
        editor.putString("total",total);
        editor.commit();
        PayReq req = new PayReq();
        // Every request field comes from the server response, the sign included, so the values are
        // passed on as received rather than computed here.
        req.appId = weiXinPayInfo.getAppid();
        req.partnerId = weiXinPayInfo.getPartnerid();
        req.prepayId = weiXinPayInfo.getPrepayid();
        req.nonceStr = weiXinPayInfo.getNoncestr();
        req.timeStamp = weiXinPayInfo.getTimestamp();
        // The package value is a fixed literal and does not come from the server response.
        req.packageValue = "Sign=WXPay";
        req.sign = weiXinPayInfo.getSign();
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        msgApi.sendReq(req);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        rl_aLiPay = (RelativeLayout) findViewById(R.id.rl_aLiPay);
        rb_aLiPay = (RadioButton) findViewById(R.id.rb_aLiPay);
        rl_weChatPay = (RelativeLayout) findViewById(R.id.rl_weChatPay);
        rb_weChatPay = (RadioButton) findViewById(R.id.rb_weChatPay);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        // Shows the total followed by the yuan suffix; for example, "58.00" becomes "58.00元".
        tv_order_price.setText(total + "元");
    }

    /**
     * 订单绑定支付宝账户即生成支付的签名信息
     */
    private void initSignOrderToBindAccount() {
        // Same request pattern as initWeChatPayData, sent to the Alipay signing endpoint for this
        // orderId.
        mOkHttpClient = new OkHttpClient();
        String token = sp.getString("token","");
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/pay/sign/alipay/%s",orderId));
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only makes the pay button clickable again; no toast is
                        // shown.
                        tv_pay.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final BoundAlipayAccountSignModel boundAlipayAccountSignModel = gson.fromJson(response.body().string(), BoundAlipayAccountSignModel.class);
                    // On retCode 0 the signOrder string is handed to pay, which starts the Alipay
                    // flow on its own thread and returns at once.
                    if (boundAlipayAccountSignModel.getRetCode() == 0) {
                        final String payInfo = boundAlipayAccountSignModel.getSignOrder();
                        pay(payInfo);
                        tv_pay.setClickable(true);
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void pay(final String payInfo) {
        // A null or empty order string returns before any thread starts, so mHandler receives no
        // result and nothing is shown.
        if (payInfo == null || "".equals(payInfo)) {
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, hence the separate thread; the
                // true argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(OrderPayActivity.this);
                String result = alipay.pay(payInfo, true);

                // The raw result string travels in msg.obj under SDK_PAY_FLAG to mHandler, which
                // parses it on the UI thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
