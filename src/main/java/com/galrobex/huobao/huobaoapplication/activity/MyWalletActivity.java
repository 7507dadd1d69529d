/*
 * Wallet screen that shows the balance and gates withdrawal and account binding on the user's
 * bound Alipay account. Each onResume fires two asynchronous GETs, carrying the userId and bearer
 * token from the "loginUser" preferences. One fills alipayAccount; the other fills the balance and
 * the withdrawCash flag and unlocks the withdraw button. The click handlers then branch on that
 * shared state: alipayAccount is null after a failed lookup, empty when no account is bound, and
 * otherwise holds the account string passed to the next screen. Callbacks arrive on OkHttp
 * threads, so view updates go through runOnUiThread.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MineInfoModel;
import com.galrobex.huobao.huobaoapplication.model.UserAlipayModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyWalletActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private TextView tv_balance, btn_withdraw_deposit;
    private RelativeLayout rl_trading_record;
    private RelativeLayout rl_account_binding;
    /**
     * Last parsed profile; written by initData's callback and read inside the UI runnable posted
     * right after it.
     */
    private MineInfoModel mineInfoModel;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    /**
     * True when the server reports a withdrawal already underway; it stays false until initData
     * succeeds.
     */
    private boolean withdrawCash;
    /**获取用户绑定的支付宝账号*/
    private String alipayAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        // Both lookups rerun on every resume, so returning from the bind or withdraw screens
        // refreshes the account and the balance.
        initAlipayAccount();
        initData();
        super.onResume();
    }

    /**
     * 获取用户绑定的支付宝账号
     */
    private void initAlipayAccount() {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        // A fresh client is built for each call and stored over the previous one; initData does
        // the same.
        mOkHttpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/alipay/account", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // null marks a failed lookup, distinct from "" meaning no account is bound; both
                // click handlers branch on that difference.
                alipayAccount = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyWalletActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP code leaves alipayAccount untouched, so it keeps its prior
                // value, which is "" on the first visit.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    UserAlipayModel userAlipayModel = gson.fromJson(response.body().string(), UserAlipayModel.class);
                    // The check matches the exact success message text; any other message is
                    // treated as no bound account.
                    if ("获取用户支付宝账号成功".equals(userAlipayModel.getRetMsg())) {
                        alipayAccount = userAlipayModel.getAlipayAccount();
                    } else {
                        alipayAccount = "";
                    }
                }
                // Closed on both branches; the success branch has already drained the body with
                // string().
                response.close();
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
        btn_withdraw_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first, so an ongoing withdrawal blocks the flow even when an account is
                // bound.
                if (withdrawCash){
                    Toast.makeText(MyWalletActivity.this,"提现进行中，不可重复操作。",Toast.LENGTH_SHORT).show();
                }else if (alipayAccount == null) {
                    Toast.makeText(MyWalletActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }else {
                    // alipayAccount is non-null here, so this splits a bound account (open
                    // withdrawal with the account as an extra) from an unbound one (offer the bind
                    // screen).
                    if (alipayAccount != null && !"".equals(alipayAccount)) {
                        Intent intent = new Intent(MyWalletActivity.this, WithdrawDepositActivity.class);
                        intent.putExtra("alipayAccount", alipayAccount);
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(MyWalletActivity.this).setTitle("提示").setMessage("需要先绑定支付宝哦").setPositiveButton("绑定支付宝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MyWalletActivity.this, BindAccountActivity.class));
                            }
                        }).show();
                    }
                }

            }
        });
        // setOnClickListener makes a view clickable again, undoing the setClickable(false) in
        // initView; this line restores the locked state until initData's callback enables the
        // button.
        btn_withdraw_deposit.setClickable(false);

        rl_trading_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this, TradingRecordActivity.class));
            }
        });
        rl_account_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-way split as withdrawal: a failed lookup shows a toast, a bound
                // account opens the account details, and no account opens binding.
                if (alipayAccount == null) {
                    Toast.makeText(MyWalletActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                } else if (!"".equals(alipayAccount)) {
                    Intent intent = new Intent(MyWalletActivity.this, MyALiPayAccountActivity.class);
                    intent.putExtra("alipayAccount", alipayAccount);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MyWalletActivity.this, BindAccountActivity.class));
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        btn_withdraw_deposit = (TextView) findViewById(R.id.btn_withdraw_deposit);
        btn_withdraw_deposit.setClickable(false);
        rl_trading_record = (RelativeLayout) findViewById(R.id.rl_trading_record);
        rl_account_binding = (RelativeLayout) findViewById(R.id.rl_account_binding);
    }

    private void initData() {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        mOkHttpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/mine/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyWalletActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On any other code nothing changes: the balance text stays as laid out and the
                // withdraw button stays unclickable.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    mineInfoModel = gson.fromJson(response.body().string(), MineInfoModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The balance is shown as the yuan sign followed by the model's wallet
                            // value as returned.
                            tv_balance.setText("￥" + mineInfoModel.getWalletAccount());
                            withdrawCash = mineInfoModel.isWithdrawsCash();
                            // Withdraw becomes tappable only after a successful profile load, so
                            // withdrawCash is already set before any tap can read it.
                            btn_withdraw_deposit.setClickable(true);
                        }
                    });
                }
                response.close();
            }
        });
    }

}
