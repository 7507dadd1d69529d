/*
 * Resets a password through two requests that share one helper. The get-code link posts the phone
 * number to GET_CODE, and the submit button posts phone, captcha and new password to
 * RESET_PASSWORD. post counts a call as successful only when the HTTP status equals NET_SUCCESS
 * and the body's retCode is 0. showResult uses the isReset flag to pick the next step: a sent code
 * starts a 60-second lock on the get-code link, and a successful reset closes the screen.
 * onDestroy cancels the countdown.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.SimpleResultModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 修改（找回）密码：手机号 + 验证码 + 新密码。
 */
public class ForgetPwdActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private EditText et_phone_no, et_code, et_password;
    private TextView tv_get_code;
    private Button btn_submit;
    /**
     * Stays null until a code has been sent successfully, hence the null check in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer's ticks, which change tv_get_code, once the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_no = et_phone_no.getText().toString().trim();
                // Only the length is checked; for example, a 10-digit number is refused before any
                // request is sent.
                if (phone_no.length() < 11) {
                    Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("phone", phone_no);
                post(Url.GET_CODE, jsonObject, false);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_no = et_phone_no.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // The checks run in order and only the first failing one is shown.
                if (phone_no.length() < 11) {
                    Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (code.length() < 6) {
                    Toast.makeText(ForgetPwdActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(ForgetPwdActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("phone", phone_no);
                    jsonObject.addProperty("captcha", code);
                    jsonObject.addProperty("password", password);
                    // Passing true tells showResult to treat the outcome as a password reset.
                    post(Url.RESET_PASSWORD, jsonObject, true);
                }
            }
        });
    }

    //isReset 为 false 时发送验证码，为 true 时重设密码
    private void post(String url, JsonObject jsonObject, final boolean isReset) {
        // No Authorization header is added; the request carries only the JSON body.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(Url.JSON, jsonObject.toString()))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false, isReset);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Because && short-circuits, the body is parsed only when the status matches;
                    // a retCode of 0 counts as success.
                    showResult(response.code() == Constants.NET_SUCCESS
                            && new Gson().fromJson(response.body().string(), SimpleResultModel.class).getRetCode() == 0, isReset);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void showResult(final boolean success, final boolean isReset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request type has its own failure message; a failed reset leaves the screen
                // open so the user can try again.
                if (!isReset) {
                    if (success) {
                        lockButton();
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (success) {
                    Toast.makeText(ForgetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void lockButton() {
        // The lock is applied only after the server accepted the request, so a failed send leaves
        // the link usable.
        tv_get_code.setClickable(false);
        tv_get_code.setBackgroundResource(R.drawable.btn_background_cir_grey);
        // Runs for 60000 ms with 1000 ms ticks, and onFinish restores the label, background and
        // clickability.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time; for example, 59500 ms left shows
                // 59s.
                tv_get_code.setText(millisUntilFinished / 1000 + "s" + "后再次获取");
            }

            @Override
            public void onFinish() {
                tv_get_code.setBackgroundResource(R.drawable.btn_background_cir);
                tv_get_code.setText("获取验证码");
                tv_get_code.setClickable(true);
            }
        }.start();
    }
}
