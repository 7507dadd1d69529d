/*
 * Binds the user's Alipay account by running a server-signed order through the Alipay SDK. While
 * the views are set up, a GET request fetches a signed bind order using the stored user id and
 * bearer token. On success, the order string is kept in payInfo. Tapping the recharge text calls
 * pay(), which does nothing until payInfo is filled; otherwise it runs the blocking PayTask.pay on
 * a new thread. The raw result is passed through mHandler back to the main thread, where
 * resultStatus picks a success toast plus MyWalletActivity, a pending toast or a failure toast.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.BoundAlipayAccountSignModel;
import com.galrobex.huobao.huobaoapplication.model.PayResult;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BindALiPayActivity extends AutoLayoutActivity {

    private TextView tv_recharge;
    private ImageView iv_back;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private String userId;
    private String token;
    /**
     * Signed order string from the server. It stays null until the sign request succeeds with
     * retCode 0.
     */
    private String payInfo;
    /**
     * The what code that marks a message in mHandler as a pay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ali_pay);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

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

        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void initView() {
        // The callback only writes payInfo and touches no view, so the request can start before
        // the views are looked up.
        initSignOrderToBindAccount();

        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initSignOrderToBindAccount() {
        mOkHttpClient = new OkHttpClient();
        token = sp.getString("token", "");
        userId = sp.getString("userId", "");

        // The user id becomes the last path segment of the sign request, and the token goes in a
        // Bearer Authorization header.
        final Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer "+ token)
                .url(String.format("https://api.example/api/pay/sign/bound/alipay/%s",userId));

        requestBuilder.method("GET",null);

        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a response whose code equals Constants.NET_SUCCESS is parsed; any other
                // response just has its body closed.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    BoundAlipayAccountSignModel boundAlipayAccountSignModel = gson.fromJson(response.body().string(),BoundAlipayAccountSignModel.class);
                    if (boundAlipayAccountSignModel.getRetCode() == 0) {
                        // Written on OkHttp's worker thread and read by pay() on the main thread;
                        // a tap that comes before this response finds payInfo null and returns.
                        payInfo = boundAlipayAccountSignModel.getSignOrder();
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    private void pay(){
        // Returns quietly while the signed order is null or empty, which covers taps made before
        // the sign request has succeeded.
        if(payInfo==null||"".equals(payInfo)){
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BindALiPayActivity.this);

                // true asks the SDK to show its loading view. The call blocks until the user
                // finishes in Alipay and then returns the raw result string, which is why it runs
                // off the main thread.
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result to the main thread, where toasts and startActivity can be
                // called.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000": bound successfully, "8000": result still being confirmed
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BindALiPayActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(BindALiPayActivity.this,MyWalletActivity.class));
                    } else {
                        // Any status other than 9000 or 8000 falls through to the failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(BindALiPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BindALiPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
