/*
 * Splash screen that waits 2900 ms and then opens the guide pages on the first run, or the home
 * screen on later runs, before finishing itself. While it waits, initTradeData fetches trade info
 * and stores the raw response in dataInfo under typeData. The redirect does not wait for that
 * fetch.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LaunchActivity extends AppCompatActivity {
    /**
     * sysSP holds app flags such as isFirstLaunch; dataSP holds cached server data.
     */
    private SharedPreferences sysSP, dataSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        YYBaseActivity.setTranslucent(this);
        sysSP = getSharedPreferences("sysInfo", MODE_PRIVATE);
        dataSP = getSharedPreferences("dataInfo", MODE_PRIVATE);
        initTradeData();
        // The trade request is already in flight when this delay starts, so a fast reply is
        // usually cached before the next screen opens, but this is not guaranteed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否是首次打开app
                boolean isFirstLaunch = sysSP.getBoolean("isFirstLaunch", true);
                if (isFirstLaunch) {
                    // The flag is cleared before the guide opens so that only the first run sees
                    // it.
                    SharedPreferences.Editor editor = sysSP.edit();
                    editor.putBoolean("isFirstLaunch", false);
                    editor.apply();
                    Intent mainIntent = new Intent(LaunchActivity.this, GuidePageActivity.class);
                    startActivity(mainIntent);
                } else {
                    Intent mainIntent = new Intent(LaunchActivity.this, YYHomeMainActivity.class);
                    startActivity(mainIntent);
                }
                // Finishing removes the splash screen, so pressing back does not return to it.
                finish();
            }
        }, 2900);
    }

    /**
     * 启动时获取交易信息并保存到 dataInfo 的 typeData 中
     */
    private void initTradeData() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String path = "https://api.example/api/trade/info";
        Request.Builder builder = new Request.Builder()
                .url(path);
        builder.method("GET", null);
        Request request = builder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    SharedPreferences.Editor editor = dataSP.edit();
                    // The body is saved unparsed, and reading it with string() consumes it.
                    editor.putString("typeData", response.body().string());
                    editor.apply();
                } else {
                    response.close();
                }
            }
        });
    }
}
