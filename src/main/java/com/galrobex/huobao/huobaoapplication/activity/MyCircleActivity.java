/*
 * Lists the circles the logged-in user has joined and opens a circle's detail when one is tapped,
 * with links to join more circles and to the user's articles. The list is fetched again on every
 * onResume, so coming back from another screen refreshes it. The user id and token come from the
 * "loginUser" shared preferences. Results reach the adapter only when the HTTP status is
 * NET_SUCCESS and retCode is 0.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyCircleAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的圈子：我加入的圈子，点击进入圈子详情
 */
public class MyCircleActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private ListView lv_circle;
    private TextView tv_join_circle, tv_my_article;
    private MyCircleAdapter mAdapter;
    /**
     * Opened in onCreate, before onResume starts the first fetch that reads it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also covers the first display, since onResume follows onCreate.
        getMyCircles();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_circle = (ListView) findViewById(R.id.lv_circle);
        tv_join_circle = (TextView) findViewById(R.id.tv_join_circle);
        tv_my_article = (TextView) findViewById(R.id.tv_my_article);
        mAdapter = new MyCircleAdapter(this);
        lv_circle.setAdapter(mAdapter);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_join_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCircleActivity.this, ChooseCircleActivity.class));
            }
        });
        tv_my_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCircleActivity.this, MyArticleActivity.class));
            }
        });
        lv_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCircleActivity.this, CircleDetailREActivity.class);
                // The tapped item is cast to CirclesBean and passed under the key "circleInfo".
                intent.putExtra("circleInfo", (MyCircleModel.CirclesBean) mAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    //获取我加入的圈子
    private void getMyCircles() {
        // Missing preference values fall back to empty strings, so the URL and header are still
        // built.
        Request.Builder requestBuilder = new Request.Builder().url(String.format(Url.USER_JOINED_CIRCLE, sp.getString("userId", "")));
        // This is a GET request with no body.
        requestBuilder.method("GET", null);
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", "")).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyCircleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed only for the success status.
                if (response.code() == Constants.NET_SUCCESS) {
                    final MyCircleModel myCircleModel = new Gson().fromJson(response.body().string(), MyCircleModel.class);
                    // A non-zero retCode leaves the list as it was and shows no message.
                    if (myCircleModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adapter updates are posted to the main thread because onResponse
                                // runs on an OkHttp thread.
                                mAdapter.updateData(myCircleModel.getCircles());
                            }
                        });
                    }
                } else {
                    // For other status codes the body is never read, so the response is closed
                    // before the failure toast.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyCircleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
