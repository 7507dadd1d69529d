/*
 * Shows the bound Alipay account passed in the launching Intent under "alipayAccount", with its
 * middle masked, and lets the user unbind it. A long press on the account row opens a confirmation
 * dialog, and confirming posts an empty form to the unbind endpoint with the logged-in user's id
 * in the path and their bearer token. OkHttp runs the reply on a background thread. Only an HTTP
 * success with retCode 0 switches to the UI thread to show a toast and close the screen; network
 * failure or any other reply leaves the screen unchanged with no message.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.SimpleResultModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 我的支付宝账号
 */

public class MyALiPayAccountActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private TextView tv_alipay_account;
    private RelativeLayout rl_alipay_account;
    private String alipayAccount;//支付宝账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ali_pay_account);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // initView reads this value's length directly, so the launching Intent must supply a
        // non-null "alipayAccount" extra.
        alipayAccount = getIntent().getStringExtra("alipayAccount");
        initView();
        setListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        StringBuilder sb = new StringBuilder();
        char temp;
        for (int i = 0; i < alipayAccount.length(); i++) {
            temp = alipayAccount.charAt(i);
            // The first three and last four characters are kept and indices 3 through length-5
            // become '*'. For an 11-character account, indices 3 to 6 are masked, giving
            // "abc****defg". For 7 or fewer characters the range is empty and nothing is masked.
            if (i >= 3 && i <= alipayAccount.length() - 5) {
                sb.append('*');//隐藏账号中间部分
            } else {
                sb.append(temp);
            }
        }
        tv_alipay_account.setText(sb.toString());
        rl_alipay_account = (RelativeLayout) findViewById(R.id.rl_alipay_account);
    }

    private void setListener() {
        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //长按支付宝账号
        rl_alipay_account.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning false tells the view the long click was not consumed.
                return false;
            }
        });
    }

    //创建AlertDialog
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定解除绑定？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindAlipayAccount();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            // The negative button has no action of its own; the AlertDialog dismisses itself when
            // a button is pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    //解除绑定支付宝账号
    private void unbindAlipayAccount() {
        //创建一个空的表单请求体
        RequestBody requestBodyPost = new FormBody.Builder().build();

        //创建一个请求对象
        Request requestPost = new Request.Builder().header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext())).url(String.format("https://app.example/api/user/%s/unbound/account", YYUtils.getLoginUserId(getApplicationContext()))).post(requestBodyPost).build();

        //发送请求获取响应
        okhttp3.OkHttpClient client = new OkHttpClient();
        // enqueue delivers both callbacks on a background thread, which is why the success path
        // posts its toast and finish through runOnUiThread.
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the success code reaches parsing. string() reads the whole body and closes
                // it; the else branch closes the unread body explicitly.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    SimpleResultModel simpleResultModel = gson.fromJson(response.body().string(), SimpleResultModel.class);
                    // A non-zero retCode is dropped without any message to the user.
                    if (simpleResultModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyALiPayAccountActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }
}
