/*
 * Lets a user sign in with a phone number and a verification code. initView binds the widgets and
 * builds the clickable agreement notice, and setListener wires the back, password-login, get-code
 * and login controls. getCode posts the phone number to the captcha endpoint; if the server
 * accepts it, LockButton runs a 60-second countdown on the code button. Login posts the phone
 * number, the code and any interest tags stored in the tagsSP preferences; a zero retCode saves
 * the profile to loginUser, clears tagsSP, starts the chat-service login and closes the screen.
 * OkHttp callbacks arrive off the main thread, so the widget changes they make go through
 * runOnUiThread.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.galrobex.huobao.huobaoapplication.model.User;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class YYLoginByPhoActivity extends AppCompatActivity{
    private ImageView iv_back;
    private TextView tv_pwdLogin;
    private EditText et_phone_no;
    private TextView tv_get_code;
    private EditText et_code;
    private Button btn_login;
    private TextView tv_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yylogin_by_pho);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isLogged reads the loginUser preferences that saveUser writes, so coming back here after
        // a login finished elsewhere, such as on the password screen opened below, closes this
        // screen too.
        if (isLogged()){
            finish();
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_pwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password login screen opens on top of this one without finishing it; if that
                // login succeeds, onResume above closes this screen when it becomes visible again.
                startActivity(new Intent(YYLoginByPhoActivity.this,YYLoginActivity.class));
            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_no = et_phone_no.getText().toString();
                // The number must have at least 11 characters. Unlike the login check below, this
                // text is not trimmed, so leading or trailing spaces count toward the 11.
                if (phone_no==null||phone_no.isEmpty()||phone_no.length()<11){
                    Toast.makeText(YYLoginByPhoActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(phone_no);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_no = et_phone_no.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (phone_no==null||phone_no.isEmpty()||phone_no.length()<11){
                    Toast.makeText(YYLoginByPhoActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code must have at least 6 characters before a request is sent.
                if (code==null||code.isEmpty()||code.length()<6){
                    Toast.makeText(YYLoginByPhoActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                    return;
                }
                YYUtils.hideKeyBoard(getApplicationContext());
                // The button stays disabled and grey while the request is in flight. Every Login
                // outcome except success re-enables it, and success finishes the activity instead.
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(R.drawable.btn_background_cir_grey);
                Login(phone_no,code);
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pwdLogin = (TextView) findViewById(R.id.tv_pwdLogin);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        SpannableString spannableString = new SpannableString("温馨提示：未注册活宝儿账号的手机号，登录时将自动注册，且代表您已同意《用户服务协议》。");
        // The notice ends with the 8-character bracketed agreement title followed by a full stop.
        // For a string of length L, the span runs from L-9 up to but not including L-1, so it
        // covers exactly the title and leaves the final stop unclickable.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(YYLoginByPhoActivity.this,"《用户服务协议》",Toast.LENGTH_SHORT).show();
            }
        }, spannableString.length() - 9, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_notice.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // title would not respond.
        tv_notice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //发送验证码
    private void getCode(String phoneNO) {
        // The request body is a JSON object with a single phone property.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phoneNO);
        String jsonstr = jsonObject.toString();
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        Request requestPost = new Request.Builder()
                .url("https://app.example/api/user/captcha")
                .post(requestBody)
                .build();

        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP success with retCode 0 or -3 changes the screen. Other retCodes,
                // non-success statuses and network failures leave the get-code button as it was
                // and show no message.
                if (response.code()==Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it, which is why only the
                    // non-success branch closes the body explicitly.
                    SimpleResultModel simpleResultModel = gson.fromJson(response.body().string(), SimpleResultModel.class);
                    if (simpleResultModel.getRetCode()==0){
                        LockButton();
                    }else if (simpleResultModel.getRetCode()==-3){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(YYLoginByPhoActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Greys and disables the get-code button at once, then a separate thread counts i from 60 down
     * to 1. It sleeps one second before each label update, so the label first reads 60s after one
     * second and the last update shows 1s. The button is restored to its normal look, text and
     * clickability roughly 60 seconds after the call.
     */
    private void LockButton(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_get_code.setBackgroundResource(R.drawable.btn_background_cir_grey);
                tv_get_code.setClickable(false);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=60;i>0;i--){
                    try {
                        Thread.sleep(1000);
                        // A final copy of the loop counter is needed because the anonymous
                        // Runnable can only capture effectively final locals.
                        final int finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_get_code.setText(finalI +"s"+"后再次获取");
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_get_code.setBackgroundResource(R.drawable.btn_background_cir);
                        tv_get_code.setText("获取验证码");
                        tv_get_code.setClickable(true);
                    }
                });
            }
        }).start();
    }

    /**
     * The verification code is sent in the password field together with type 1. Interest tags come
     * from tagsSP and default to an empty string when none were saved.
     */
    private void Login(String phoneNo,String code) {
        SharedPreferences mySharePreferences =
                getSharedPreferences("tagsSP",
                        MODE_PRIVATE);
        String tags = mySharePreferences.getString("tags","");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phoneNo);
        jsonObject.addProperty("password", code);
        jsonObject.addProperty("type", "1");
        jsonObject.addProperty("interestTag", tags);
        // qqOpenId is sent as the number 0, while the other two open IDs are sent as empty
        // strings.
        jsonObject.addProperty("qqOpenId", 0);
        jsonObject.addProperty("wbOpenId", "");
        jsonObject.addProperty("wxOpenId", "");
        String jsonstr = jsonObject.toString();
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        Request requestPost = new Request.Builder()
                .url("https://app.example/api/user/login")
                .post(requestBody)
                .build();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_login.setClickable(true);
                        btn_login.setBackgroundResource(R.drawable.btn_background_cir);
                        Toast.makeText(YYLoginByPhoActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code()==Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    User user = gson.fromJson(response.body().string(), User.class);
                    // retCode 0 means success, -1 means the number is not registered, -2 means a
                    // wrong code (reported as a wrong password), and any other value shows a
                    // generic failure.
                    if (user.getRetCode()==0){
                        // The profile is committed before finish(), so isLogged, which reads the
                        // same loginUser file, sees the new login from now on.
                        saveUser(user);

                        SharedPreferences mySharePreferences =
                                getSharedPreferences("tagsSP",
                                        MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharePreferences.edit();
                        // Clearing tagsSP after a successful login means the interest tags
                        // gathered beforehand are submitted only with this request.
                        editor.clear();
                        editor.commit();
                        // The chat login is asynchronous and finish() does not wait for it. Its
                        // outcome is recorded separately in the loginIM preferences.
                        logginIM(user.getImUserName(),user.getImUserPassword());
                        finish();
                    }else if (user.getRetCode()==-1){
                        //该用户尚未注册
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_login.setClickable(true);
                                btn_login.setBackgroundResource(R.drawable.btn_background_cir);
                                Toast.makeText(YYLoginByPhoActivity.this,"该手机号尚未注册",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if (user.getRetCode()==-2){
                        //密码错误
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_login.setClickable(true);
                                btn_login.setBackgroundResource(R.drawable.btn_background_cir);
                                Toast.makeText(YYLoginByPhoActivity.this,"密码错误",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        /**其他错误**/
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_login.setClickable(true);
                                btn_login.setBackgroundResource(R.drawable.btn_background_cir);
                                Toast.makeText(YYLoginByPhoActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }else {
                    // Closing the body releases the connection, since this branch never reads it.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_login.setClickable(true);
                            btn_login.setBackgroundResource(R.drawable.btn_background_cir);
                            Toast.makeText(YYLoginByPhoActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }


    /**
     * 登录聊天系统
     *
     * @param imUserName
     * @param imUserPassword
     */
    private void logginIM(String imUserName, String imUserPassword) {
        // Signs in to the EMClient chat service with the IM credentials from the login response.
        // The result is stored as state "success" or "fail" in the loginIM preferences.
        EMClient.getInstance().login(imUserName,imUserPassword,new EMCallBack() {
            @Override
            public void onSuccess() {
                // Loads groups and conversations from local storage into memory once the chat
                // login succeeds.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                SharedPreferences mSharedPreferences = getSharedPreferences("loginIM", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("state", "success");
                editor.commit();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                SharedPreferences mSharedPreferences = getSharedPreferences("loginIM", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("state", "fail");
                editor.commit();
            }
        });
    }

    /**
     * 当用户返回一个有效的对象时，用SharePreference来保存
     *
     * @param user
     */
    private void saveUser(User user) {
        // Every field of the login response goes into the loginUser preferences, including retMsg,
        // which isLogged checks. commit() writes synchronously on the calling thread.
        SharedPreferences mSharedPreferences = getSharedPreferences("loginUser", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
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
        editor.putInt("id", user.getId());
        editor.putString("sex", user.getSex());
        editor.putString("certification", user.getCertification());
        editor.putBoolean("boundAlipayAccount", user.isBoundAlipayAccount());
        editor.putString("interested",user.getInterested());
        editor.commit();
    }

    protected boolean isLogged() {
        SharedPreferences sharedPreferences=getSharedPreferences("loginUser",MODE_PRIVATE);
        String retMsg=sharedPreferences.getString("retMsg","");
        // Only the exact message "Login success." counts as logged in. A missing key reads as an
        // empty string and returns false.
        if (retMsg.equals("Login success.")){
            return true;
        }else {
            return false;
        }
    }
}
