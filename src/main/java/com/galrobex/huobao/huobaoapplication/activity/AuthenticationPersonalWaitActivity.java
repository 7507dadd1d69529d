/*
 * Shows a submitted personal certification: the real name and three ID photos (front, back and
 * hand-held). onCreate opens the "loginUser" preferences, binds the views, wires the back icon,
 * and then initData fetches the certification record for the stored user id with OkHttp. The
 * response is parsed with Gson on OkHttp's worker thread. Only when the HTTP code equals
 * Constants.NET_SUCCESS and retCode is 0 are the views filled, and that work is posted back to the
 * UI thread. initView must run before initData, because the callback writes into the view fields.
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
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationPersonalWaitActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private OkHttpClient mOkHttpClient;
    private TextView tv_name;
    private ImageView iv_IDCard_front;
    private ImageView iv_IDCard_back;
    private ImageView iv_IDCard_hand;
    /**
     * Login preferences holding "userId" and "token"; either one reads as an empty string when it
     * is absent.
     */
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_personal_wait);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // Must be opened before initData, which reads the user id and token from it.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        // Binding views first means setListener and the network callback find non-null fields.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        final String userId = sp.getString("userId","");
        String token = sp.getString("token","");

        mOkHttpClient = new OkHttpClient();

        // The user id is formatted into the last path segment, so user id "42" requests
        // .../certification/42, and the token is sent as a Bearer Authorization header.
        final Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer "+token)
                .url(String.format("https://api.example/api/user/certification/%s",userId));

        requestBuilder.method("GET",null);

        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue returns at once, and both callback methods later run on an OkHttp worker thread,
        // not the UI thread.
        mcall.enqueue(new Callback() {

            // Held as a field of the callback so that the Runnable posted below can read the
            // parsed model.
            private CertificationModel certificationModel;

            @Override public void onFailure(Call call, IOException e) {}

            @Override public void onResponse(Call call, Response response) throws IOException {
            if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // body().string() reads the whole body and closes it, so the body can be
                    // consumed only once.
                    certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    // A retCode of 0 marks a successful lookup; any other value leaves the views
                    // as the layout defines them.
                    if (certificationModel.getRetCode() == 0) {
                        // Views may only be changed on the main thread, so every update is posted
                        // there.
                        AuthenticationPersonalWaitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_name.setText(certificationModel.getCertification().getRealName());

                                // Each photo path is appended to the server base address.
                                // invalidate drops Picasso's memory copy and NO_CACHE skips the
                                // disk cache, so a photo re-uploaded to the same path is fetched
                                // again. The same placeholder shows while loading and on error.
                                Picasso.with(getApplicationContext()).invalidate("http://api.example" + certificationModel.getCertification().getFrontView());
                                Picasso.with(getApplicationContext()).load("http://api.example"+certificationModel.getCertification().getFrontView()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).networkPolicy(NetworkPolicy.NO_CACHE).into(iv_IDCard_front);

                                Picasso.with(getApplicationContext()).invalidate("http://api.example" + certificationModel.getCertification().getBackView());
                                Picasso.with(getApplicationContext()).load("http://api.example" + certificationModel.getCertification().getBackView()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).networkPolicy(NetworkPolicy.NO_CACHE).into(iv_IDCard_back);

                                Picasso.with(getApplicationContext()).invalidate("http://api.example" + certificationModel.getCertification().getHandView());
                                Picasso.with(getApplicationContext()).load("http://api.example"+certificationModel.getCertification().getHandView()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).networkPolicy(NetworkPolicy.NO_CACHE).into(iv_IDCard_hand);

                            }
                        });

                    }
                } else {
                    // For any status other than the success code, the response is closed without
                    // being read, which releases its connection.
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

    /**
     * These ids must exist in activity_authentication_personal_wait, or the casts return null
     * views that later calls would use.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_IDCard_front = (ImageView) findViewById(R.id.iv_IDCard_front);
        iv_IDCard_back = (ImageView) findViewById(R.id.iv_IDCard_back);
        iv_IDCard_hand = (ImageView) findViewById(R.id.iv_IDCard_hand);
    }
}
