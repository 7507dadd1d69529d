/*
 * Signs a user in with phone number and password: the login button checks both fields, greys
 * itself out, and posts a JSON body to the login endpoint on a background OkHttp call. On retCode
 * 0 the returned user is written to the "loginUser" preferences, the saved interest tags in
 * "tagsSP" are cleared, the chat login is started, and the screen closes without waiting for it.
 * Other codes and network errors re-enable the button through showFailed and show a message. The
 * chat login outcome is only recorded as "success" or "fail" under "state" in the "loginIM"
 * preferences.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.User;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 手机号 + 密码登录（type "0"；验证码登录在 YYLoginByPhoActivity，type "1"）。
 */
public class YYLoginActivity extends AutoLayoutActivity {
    /**
     * Bound once in initView; setListener dereferences every one of these, so initView has to run
     * first.
     */
    private ImageView iv_back;
    private EditText et_phone_no;
    private EditText et_password;
    private Button btn_login;
    private TextView tv_codeLogin;
    private TextView tv_forget_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // Order matters: the views must be looked up before setListener attaches click handlers to
        // them.
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //验证码登录成功后回到这里时直接关闭
        if (YYUtils.isLogged(this)) {
            finish();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_codeLogin = (TextView) findViewById(R.id.tv_codeLogin);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_codeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YYLoginActivity.this, YYLoginByPhoActivity.class));
            }
        });
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YYLoginActivity.this, ForgetPwdActivity.class));
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces don't count toward the length
                // checks, and the trimmed password is what gets sent.
                String phone_no = et_phone_no.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Only the length is checked: anything of 11 or more characters passes, and
                // shorter input stops here with a toast.
                if (phone_no.length() < 11) {
                    Toast.makeText(YYLoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // At least 6 characters after trimming; for example "12345" is stopped here.
                if (password.length() < 6) {
                    Toast.makeText(YYLoginActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                YYUtils.hideKeyBoard(getApplicationContext());
                // The button is disabled before the request goes out to block repeated taps; each
                // failure path re-enables it through showFailed, while success closes the screen
                // instead.
                setLoginEnabled(false);
                login(phone_no, password);
            }
        });
    }

    /**
     * Switches clickability and swaps between the normal and grey rounded background, so the
     * disabled state is visible as well as enforced.
     */
    private void setLoginEnabled(boolean enabled) {
        btn_login.setClickable(enabled);
        btn_login.setBackgroundResource(enabled ? R.drawable.btn_background_cir : R.drawable.btn_background_cir_grey);
    }

    /**
     * Called from OkHttp's worker thread, so the button reset and toast are posted to the UI
     * thread; msg is final so the Runnable can capture it.
     */
    private void showFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoginEnabled(true);
                Toast.makeText(YYLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Password login is marked by type "0"; interestTag is the string stored under "tags" in
     * "tagsSP" (empty when none), and the third-party id fields are sent blank, with qqOpenId sent
     * as the number 0.
     */
    private void login(String phoneNo, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phoneNo);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("type", "0");
        jsonObject.addProperty("interestTag", getSharedPreferences("tagsSP", MODE_PRIVATE).getString("tags", ""));
        jsonObject.addProperty("qqOpenId", 0);
        jsonObject.addProperty("wbOpenId", "");
        jsonObject.addProperty("wxOpenId", "");
        Request request = new Request.Builder()
                .url(Url.LOGIN)
                .post(RequestBody.create(Url.JSON, jsonObject.toString()))
                .build();
        // A new client is built per call; enqueue runs the request off the main thread, so both
        // callbacks below run on a worker thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailed("登录失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than Constants.NET_SUCCESS counts as failure; the body is
                // closed here because this path never reads it.
                if (response.code() != Constants.NET_SUCCESS) {
                    response.body().close();
                    showFailed("登录失败");
                    return;
                }
                // The body is read once and mapped to User; retCode picks the outcome: 0 success,
                // -1 phone not registered, -2 wrong password, anything else a generic failure.
                User user = new Gson().fromJson(response.body().string(), User.class);
                if (user.getRetCode() == 0) {
                    // The user is stored and the tags cleared before finish, so a later login
                    // sends an empty interestTag unless new tags are saved.
                    saveUser(user);
                    getSharedPreferences("tagsSP", MODE_PRIVATE).edit().clear().commit();
                    logginIM(user.getImUserName(), user.getImUserPassword());
                    finish();
                } else if (user.getRetCode() == -1) {
                    showFailed("该手机号尚未注册");
                } else if (user.getRetCode() == -2) {
                    showFailed("密码错误");
                } else {
                    showFailed("登录失败");
                }
            }
        });
    }

    //登录聊天系统，与 YYLoginByPhoActivity 相同
    private void logginIM(String imUserName, String imUserPassword) {
        // Runs asynchronously; the callbacks touch no views, they only load chat data and record
        // the result in preferences.
        EMClient.getInstance().login(imUserName, imUserPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into the chat client only after the login
                // succeeds.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                getSharedPreferences("loginIM", MODE_PRIVATE).edit().putString("state", "success").commit();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // Failure is only recorded as "fail"; the error code and message are not used and
                // no retry happens here.
                getSharedPreferences("loginIM", MODE_PRIVATE).edit().putString("state", "fail").commit();
            }
        });
    }

    //保存登录用户，与 YYLoginByPhoActivity.saveUser 相同的键
    private void saveUser(User user) {
        // commit writes synchronously on the calling worker thread, so every value is stored
        // before the caller goes on to finish the screen.
        SharedPreferences.Editor editor = getSharedPreferences("loginUser", MODE_PRIVATE).edit();
        editor.putString("retMsg", user.getRetMsg());
        editor.putString("token", user.getToken());
        editor.putString("userId", user.getUserId());
        editor.putString("avtarUrl", user.getAvtarUrl());
        editor.putString("backgroundUrl", user.getBackgroundUrl());
        editor.putString("nickName", user.getNickName());
        editor.putString("imUserName", user.getImUserName());
        editor.putString("imUserPassword", user.getImUserPassword());
        editor.putString("imUserNickName", user.getImUserNickName());
        editor.putString("userType", user.getUserType());
        // id is the only int and boundAlipayAccount the only boolean; every other field is stored
        // as a string.
        editor.putInt("id", user.getId());
        editor.putString("sex", user.getSex());
        editor.putString("certification", user.getCertification());
        editor.putBoolean("boundAlipayAccount", user.isBoundAlipayAccount());
        editor.putString("interested", user.getInterested());
        editor.commit();
    }
}
