/*
 * Account-settings screen that reads a certification status and a user type from the launching
 * Intent and shows the identity status label. If the status is not "wait", "reject" or "pass", it
 * asks the server for the latest certification, stores status and type in the same fields, updates
 * the label on the UI thread and registers the listeners again. The identity row's click listener
 * reads those fields at click time and chooses a screen by status and type. The other rows open
 * their own screens. The exit button posts a logout with the stored token; on success it logs out
 * of the EMClient chat service, marks the "loginIM" preference state as "not", clears the
 * "loginUser" preferences and finishes.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.hyphenate.chat.EMClient;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyAccountActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private RelativeLayout rl_organizing_data, rl_identity_authentication, rl_professional_accreditation, rl_reset_pwd;
    private TextView tv_integrity;
    private TextView tv_identity_state;
    private TextView tv_professional_state;
    /**
     * Certification status; the code compares it with "wait", "reject", "pass" and "not". It may
     * be overwritten from the network callback thread.
     */
    private String certification;
    /**
     * User type; the code compares it with "personal" and "company".
     */
    private String userType;
    private Button btn_exit_current_account;
    /**
     * The "loginUser" preferences, which supply token and userId for requests and are wiped by
     * clearUser on logout.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        // This must be assigned before initView, because getNewestCertification reads token and
        // userId from it.
        mSharedPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        certification = getIntent().getStringExtra("certification");
        userType = getIntent().getStringExtra("userType");
        initView();
        setListener();
    }

    private void initView() {
        btn_exit_current_account = (Button) findViewById(R.id.btn_exit_current_account);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_organizing_data = (RelativeLayout) findViewById(R.id.rl_organizing_data);
        rl_identity_authentication = (RelativeLayout) findViewById(R.id.rl_identity_authentication);
        rl_professional_accreditation = (RelativeLayout) findViewById(R.id.rl_professional_accreditation);
        rl_reset_pwd = (RelativeLayout) findViewById(R.id.rl_reset_pwd);
        tv_integrity = (TextView) findViewById(R.id.tv_integrity);
        tv_identity_state = (TextView) findViewById(R.id.tv_identity_state);
        tv_professional_state = (TextView) findViewById(R.id.tv_professional_state);
        // A null or unmatched value, including "not", triggers a server fetch, and the label keeps
        // its layout text until the reply arrives.
        if ("wait".equals(certification)) {
            tv_identity_state.setText("已提交");
        } else if ("reject".equals(certification)) {
            tv_identity_state.setText("未通过");
        } else if ("pass".equals(certification)) {
            tv_identity_state.setText("已通过");
        } else {
            getNewestCertification();
        }
    }

    private void setListener() {
        //返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击整理资料进入整理资料的界面
        rl_organizing_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入界面
                startActivity(new Intent(MyAccountActivity.this, OrganizingDataActivity.class));
            }
        });
        //点击身份认证进入认证的页面
        rl_identity_authentication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "wait" and "pass" open the same Wait screens. An unmatched userType, or a
                // certification value outside the four checked, makes the click do nothing.
                if ("wait".equals(certification)) {
                    if ("personal".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationPersonalWaitActivity.class));
                    } else if ("company".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationCompanyWaitActivity.class));
                    }
                } else if ("reject".equals(certification)) {//根据不同的认证状态进入不同的页面
                    if ("personal".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationPersonalFailedActivity.class));
                    } else if ("company".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationCompanyFailedActivity.class));
                    }
                } else if ("pass".equals(certification)) {
                    if ("personal".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationPersonalWaitActivity.class));
                    } else if ("company".equals(userType)) {
                        startActivity(new Intent(MyAccountActivity.this, AuthenticationCompanyWaitActivity.class));
                    }
                } else if ("not".equals(certification)) {//进入的身份认证页面
                    // The "not" status opens the identity screen whatever the userType.
                    startActivity(new Intent(MyAccountActivity.this, AuthenticationIdentityActivity.class));
                }
            }
        });

        //点击专业进入专业的页面
        rl_professional_accreditation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调转到专业认证的界面
                startActivity(new Intent(MyAccountActivity.this, ProfessionalCertificationActivity.class));
            }
        });


        //点击修改密码
        rl_reset_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, ForgetPwdActivity.class));
            }
        });

        //退出当前账号
        btn_exit_current_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUser();
            }
        });
    }

    //注销
    private void exitUser() {
        // With no saved token the default is an empty string, so the header is just "Bearer ".
        String token = mSharedPreferences.getString("token", "");
        OkHttpClient client = new OkHttpClient();
        // OkHttp's post() needs a non-null body, so an empty JSON-typed body is sent.
        RequestBody requestBody = RequestBody.create(Url.JSON, "");
        Request requestPost = new Request.Builder().url("https://app.example/api/user/logout").addHeader("Authorization", "Bearer " + token).post(requestBody).build();
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first releases the body and connection. The status code is still read
                // afterwards, since it was parsed before the body.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    // This runs on OkHttp's background thread.
                    EMClient.getInstance().logout(true);//无论是否退出环信都会退出账号

                    // This local variable shadows the field. It edits the separate "loginIM"
                    // preferences, while clearUser below wipes the "loginUser" field.
                    SharedPreferences mSharedPreferences = getSharedPreferences("loginIM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("state", "not");
                    editor.commit();

                    //退出账号
                    clearUser();
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //清除本地存储的用户信息
    private void clearUser() {
        // Removes every key in "loginUser", including token and userId. commit() writes
        // synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    //获取最新认证信息
    private void getNewestCertification() {
        String userId = mSharedPreferences.getString("userId", "");
        String token = mSharedPreferences.getString("token", "");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个请求对象
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token).url(String.format("https://app.example/api/user/certification/%s", userId));
        // A GET request has no body, hence null.
        requestBuilder.method("GET", null);
        final Request request = requestBuilder.build();
        final Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    CertificationModel certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    // Gson returns null for an empty body. The second check covers a reply that
                    // has no certification object, so both guards prevent a NullPointerException.
                    if (null != certificationModel && null != certificationModel.getCertification()) {
                        // The fields are set on the background thread before the UI update is
                        // posted, and the Runnable reads them when it runs.
                        certification = certificationModel.getCertification().getStatus();
                        userType = certificationModel.getCertification().getUserType();
                        //UI操作
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike initView, there is no fallback fetch here: a "not" or
                                // unknown status leaves the label as it was.
                                if ("wait".equals(certification)) {
                                    tv_identity_state.setText("已提交");
                                } else if ("reject".equals(certification)) {
                                    tv_identity_state.setText("未通过");
                                } else if ("pass".equals(certification)) {
                                    tv_identity_state.setText("已通过");
                                }
                            }
                        });
                        // Runs on the background thread and replaces every listener with new
                        // instances. The identity listener then routes using the freshly stored
                        // status and type.
                        setListener();
                    }
                }
                // Closes the response on every path, including a non-success code that was never
                // read. The body may already be closed by string().
                response.close();
            }
        });
    }


    //创建AlertDialog_上传密码
    private void showSetPwdDialog() {
        // show() comes before getWindow().setContentView so the custom layout replaces the content
        // of the dialog once it is created.
        final AlertDialog alertDialog = new AlertDialog.Builder(MyAccountActivity.this).create();
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        //设置弹出界面的布局
        window.setContentView(R.layout.dialog_set_pwd);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText et_pwd = (EditText) window.findViewById(R.id.et_pwd);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击事件
                Toast.makeText(MyAccountActivity.this, "上传密码" + et_pwd.getText().toString(), Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
            }
        });
    }
}
