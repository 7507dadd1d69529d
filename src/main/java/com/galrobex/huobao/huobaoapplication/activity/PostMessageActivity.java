/*
 * Posting menu with two choices: posting a demand always opens the first demand step, while
 * posting a service depends on the certification status cached in the "loginUser" preferences. A
 * cached "pass" opens the service posting screen directly; "not", "wait" or "reject" first fetch
 * the newest status, store it, and route on the stored value. Any other cached value, including
 * none, makes the service tap do nothing.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostMessageActivity extends AutoLayoutActivity {

    private LinearLayout ll_back;
    private ImageView iv_postDemand;
    private ImageView iv_postProduct;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        initView();
        setListener();
    }

    private void setListener(){
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_postProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String certification = sp.getString("certification", "");
                // A status other than "pass" is refreshed from the server before routing, since it
                // may have changed since it was cached.
                if ("not".equals(certification) || "wait".equals(certification) || "reject".equals(certification)) {
                    getNewestCertification();
                } else if ("pass".equals(certification)) {
                    startActivity(new Intent(PostMessageActivity.this, PostServiceStep2Activity.class));
                }
            }
        });
        iv_postDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PostMessageActivity.this,PostDemandStep1Activity.class));
            }
        });
    }
    private void initView(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_postDemand = (ImageView) findViewById(R.id.iv_postDemand);
        iv_postProduct = (ImageView) findViewById(R.id.iv_postProduct);
    }

    /**
     * Fetches the user's certification with the bearer token, writes status and user type to
     * preferences, then routes on the stored status on the main thread.
     */
    private void getNewestCertification() {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String url = String.format("https://market-app.example/api/user/certification/%s", userId);
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        // 开始异步请求
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    CertificationModel certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    SharedPreferences.Editor editor = sp.edit();
                    // A response without a certification object writes nothing, so the routing
                    // below reads the previously cached status.
                    if (certificationModel.getCertification() != null) {
                        editor.putString("certification", certificationModel.getCertification().getStatus());
                        editor.putString("userType", certificationModel.getCertification().getUserType());
                        // commit writes synchronously, so the value is already stored before the
                        // runnable reads it back.
                        editor.commit();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String certification = sp.getString("certification", "");
                            if ("not".equals(certification)) {//没有申请过，跳转到认证申请界面
                                startActivity(new Intent(PostMessageActivity.this, BecomeServerActivity.class));
                            } else if ("wait".equals(certification) || "reject".equals(certification)) {//正在申请或申请驳回，直接跳转到信息提交完成界面
                                startActivity(new Intent(PostMessageActivity.this, BecomeServiceFinishActivity.class));
                            } else if ("pass".equals(certification)) {//审核通过，跳转到发布界面
                                startActivity(new Intent(PostMessageActivity.this, PostServiceStep2Activity.class));
                            }
                        }
                    });

                } else {
                    // On a non-success code the response is closed and no screen is opened.
                    response.close();
                }
            }
        });
    }
}
