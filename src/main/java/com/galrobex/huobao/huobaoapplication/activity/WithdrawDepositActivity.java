/*
 * Lets the user withdraw wallet cash to a payment account passed in by the caller. On start it
 * masks and shows that account, then loads the user's account info, which fills in the balance and
 * sets the initial in-progress flag. Confirming checks that info has loaded, that the amount
 * parses, and that it is no more than the balance. It then sets `withdrawCash` and posts the
 * withdrawal. A successful post opens the result page with the account and amount, and a failed
 * one clears the flag so the user can try again.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MineInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 提取现金页面
 */
public class WithdrawDepositActivity extends AutoLayoutActivity {

    private TextView tv_alipay_account;
    private ImageView iv_back;
    private TextView et_moneyCount;
    private TextView tv_total_money;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private Button btn_withdraw_confirm;
    /**
     * Plain account string from the intent extra; shown masked here but forwarded unmasked to the
     * result page.
     */
    private String alipayAccount;
    private TextView tv_withdraw_all;
    /**
     * Stays null until account info loads with a success status; until then "withdraw all" and
     * confirm do nothing.
     */
    private MineInfoModel mineInfoModel;
    /**
     * True while a withdrawal is pending. It starts from the server's value, is set just before
     * submitting and is cleared only by `onWithdrawFailed`, so a successful withdrawal leaves it
     * true.
     */
    private boolean withdrawCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));//传入相应的颜色
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        alipayAccount = getIntent().getStringExtra("alipayAccount");
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //全部提现
        tv_withdraw_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero balance leaves the amount field as it is.
                if (mineInfoModel != null && mineInfoModel.getWalletAccount() != 0) {
                    et_moneyCount.setText(String.valueOf(mineInfoModel.getWalletAccount()));
                }
            }
        });
        //确认提现
        btn_withdraw_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 账户信息未加载或未填写金额时不处理
                if (mineInfoModel == null || TextUtils.isEmpty(et_moneyCount.getText().toString().trim())) {
                    return;
                }
                double moneyCount;
                try {
                    // The untrimmed text is parsed, so " 12.5 " becomes 12.5; text such as "1,000"
                    // fails and shows the format toast.
                    moneyCount = Double.parseDouble(et_moneyCount.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(WithdrawDepositActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (withdrawCash) {
                    Toast.makeText(WithdrawDepositActivity.this, "提现进行中，不可重复操作。", Toast.LENGTH_SHORT).show();
                } else if (moneyCount <= mineInfoModel.getWalletAccount()) {
                    // Set before the request starts so a second tap while it is in flight hits the
                    // branch above.
                    withdrawCash = true;
                    confirmWithdraw();
                } else {
                    Toast.makeText(WithdrawDepositActivity.this, "提现的金额不能大于账户余额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts an empty form; the amount travels in the `total` query parameter as the field's raw
     * text, not as the parsed double.
     */
    private void confirmWithdraw() {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        RequestBody requestBodyPost = new FormBody.Builder().build();
        final Request requestPost = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://app-server.example/api/user/%s/apply/withdraws_cash/?total=%s", userId, et_moneyCount.getText()))
                .post(requestBodyPost)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onWithdrawFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status matters, so it is read first and the body is closed unread.
                int code = response.code();
                response.body().close();
                if (code != Constants.NET_SUCCESS) {
                    onWithdrawFailed();
                } else {
                    // On success the activity stays in the back stack with the flag still true, so
                    // coming back to it blocks another submit.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(WithdrawDepositActivity.this, WithdrawResultDetailsActivity.class);
                            intent.putExtra("alipayAccount", alipayAccount);
                            intent.putExtra("moneyCount", et_moneyCount.getText().toString());
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets the flag on the UI thread, the same thread on which the click handler reads it.
     */
    private void onWithdrawFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                withdrawCash = false;
                Toast.makeText(WithdrawDepositActivity.this, "提现失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        et_moneyCount = (TextView) findViewById(R.id.et_moneyCount);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_withdraw_all = (TextView) findViewById(R.id.tv_withdraw_all);
        btn_withdraw_confirm = (Button) findViewById(R.id.btn_withdraw_confirm);
        //使提现按钮默认不可用
        btn_withdraw_confirm.setClickable(false);
    }

    private void initData() {
        StringBuilder alipay = new StringBuilder();
        for (int i = 0; i < alipayAccount.length(); i++) {
            char c = alipayAccount.charAt(i);
            // Keeps the first three and last four characters: an 11-character "abcdefghijk" shows
            // as "abc****hijk". Strings of seven or fewer characters are shown unmasked.
            if (i >= 3 && i <= alipayAccount.length() - 5) {
                alipay.append('*');
            } else {
                alipay.append(c);
            }
        }
        tv_alipay_account.setText(alipay.toString());

        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://app-server.example/api/user/mine/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络加载失败了
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WithdrawDepositActivity.this, "账户信息加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body is parsed before the status is checked; a non-success response is
                // ignored, so `mineInfoModel` stays null.
                final MineInfoModel model = gson.fromJson(response.body().string(), MineInfoModel.class);
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mineInfoModel = model;
                            tv_total_money.setText
                                    ("￥" + mineInfoModel.getWalletAccount());
                            // Pre-fills the amount with the full balance, which the confirm check
                            // accepts as equal to the balance.
                            et_moneyCount.setText(String.valueOf(mineInfoModel.getWalletAccount()));
                            // A withdrawal the server reports as already in progress blocks
                            // confirm from the start.
                            withdrawCash = mineInfoModel.isWithdrawsCash();
                            //使提现按钮可用
                            btn_withdraw_confirm.setClickable(true);
                        }
                    });
                }
            }
        });

    }
}
