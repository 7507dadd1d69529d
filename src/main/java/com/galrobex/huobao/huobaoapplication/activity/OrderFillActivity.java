/*
 * Order form for one product. onCreate reads the seller's UserModel, product name, price,
 * description and product id from the intent extras, and initView shows them with an initial total
 * for quantity 1. The plus and minus icons change quantity and recompute the shown total into
 * format, while a text watcher caps the note at 50 characters, updates the counter and copies the
 * note into message. Submitting posts quantity, price and message as JSON; when the server returns
 * retCode 0, the payment screen opens with format as the total and the returned order id. A touch
 * outside a focused input field hides the soft keyboard.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderRetModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderFillActivity extends AutoLayoutActivity {

    private ImageView iv_back, iv_icon, iv_sex, iv_count_sub, iv_count_add;
    private TextView tv_nickName, tv_name, tv_price, tv_count, tv_description, tv_total_prices, tv_word_count;
    private Button btn_submit_order;
    private EditText et_leave_words;

    private SharedPreferences sp;
    /**
     * "#.00" always writes two decimals but no integer digit for values below one, so 0.5 becomes
     * ".50"; the total code adds the leading zero itself.
     */
    private DecimalFormat df;
    private double totalPrice;
    /**
     * Displayed total text without the 元 suffix; it is also the "total" extra sent to the payment
     * screen, so every quantity change must refresh it.
     */
    private String format;
    /**
     * Note typed by the user, copied here by the text watcher; it stays null until the field is
     * first edited.
     */
    private String message;

    private UserModel userModel;
    private String name;
    private String type;
    private double price;
    private String description;
    /**
     * Starts at 1, and the minus handler never lets it drop below that.
     */
    private int quantity = 1;
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_order);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        df = new DecimalFormat("#.00");

        Bundle bundle = getIntent().getExtras();
        // The extras must carry userModel, because initView dereferences it straight away for the
        // avatar and nickname.
        userModel = (UserModel) bundle.getSerializable("userModel");
        name = bundle.getString("name");
        type = bundle.getString("type");
        price = bundle.getDouble("price");
        description = bundle.getString("description");
        productId = bundle.getString("productId");

        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_count_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound applies; each tap adds one and recomputes the total, e.g. price
                // 2.5 going from 2 to 3 shows "7.50元".
                quantity++;
                tv_count.setText(String.valueOf(quantity));
                totalPrice = price * quantity;
                // Below one yuan the pattern omits the integer digit: price 0.3 times 3 gives
                // 0.8999999999999999, which formats to ".90" and is shown as "0.90".
                if (totalPrice < 1) {
                    format = "0" + df.format(totalPrice);
                } else {
                    format = df.format(totalPrice);
                }
                tv_total_prices.setText(format + "元");
            }
        });
        iv_count_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At quantity 1 the tap does nothing, so this handler never takes the count to
                // zero.
                if (quantity > 1) {
                    quantity--;
                    tv_count.setText(String.valueOf(quantity));
                    totalPrice = price * quantity;
                    if (totalPrice < 1) {
                        format = "0" + df.format(totalPrice);
                    } else {
                        format = df.format(totalPrice);
                    }
                    tv_total_prices.setText(format + "元");
                }
            }
        });
        btn_submit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is locked and greyed at once so repeated taps cannot post duplicate
                // orders; every callback path below unlocks it again.
                btn_submit_order.setClickable(false);
                btn_submit_order.setBackgroundResource(R.drawable.btn_background_gray);
                uploadOrderData();
            }
        });
    }

    private void uploadOrderData() {
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");

        JsonObject jsonObject = new JsonObject();
        // The JSON carries quantity, unit price and note, e.g.
        // {"quantity":2,"price":2.5,"message":"hi"}; no total is sent.
        jsonObject.addProperty("quantity", quantity);
        jsonObject.addProperty("price", price);
        jsonObject.addProperty("message", message);
        final String jsonstr = jsonObject.toString();

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        // 创建请求的对象
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/place/product/%s", userId, productId))
                .post(requestBody)
                .build();
        Call call = client.newCall(requestPost);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_submit_order.setClickable(true);
                        btn_submit_order.setBackgroundResource(R.drawable.btn_background_rec);
                        Toast.makeText(OrderFillActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every outcome unlocks the button. A transport failure, a non-success HTTP code
                // or a retCode other than 0 also shows a toast, while retCode 0 moves on to
                // payment.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final OrderRetModel orderRetModel = gson.fromJson(response.body().string(), OrderRetModel.class);
                    if (orderRetModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_submit_order.setClickable(true);
                                btn_submit_order.setBackgroundResource(R.drawable.btn_background_rec);
                            }
                        });

                        // format is the total string last shown on screen, so the payment screen
                        // receives text such as "7.50" rather than a number.
                        Intent intent = new Intent(OrderFillActivity.this, OrderPayActivity.class);
                        intent.putExtra("total", format);
                        intent.putExtra("orderId", orderRetModel.getOrderID());
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_submit_order.setClickable(true);
                                btn_submit_order.setBackgroundResource(R.drawable.btn_background_rec);
                                Toast.makeText(OrderFillActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // This branch never reads the body, so it closes the body here.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_submit_order.setClickable(true);
                            btn_submit_order.setBackgroundResource(R.drawable.btn_background_rec);
                            Toast.makeText(OrderFillActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_total_prices = (TextView) findViewById(R.id.tv_total_prices);
        iv_count_sub = (ImageView) findViewById(R.id.iv_count_sub);
        iv_count_add = (ImageView) findViewById(R.id.iv_count_add);
        btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
        tv_word_count = (TextView) findViewById(R.id.tv_word_count);
        et_leave_words = (EditText) findViewById(R.id.et_leave_words);
        et_leave_words.addTextChangedListener(mTextWatcher);

        // The avatar path from the model is appended to the host; the placeholder image shows
        // while loading and also on error.
        Picasso.with(OrderFillActivity.this)
                .load("http://shop.example" + userModel.getAvtarUrl())
                .placeholder(R.mipmap.touxiang_home_not)
                .error(R.mipmap.touxiang_home_not)
                .into(iv_icon);
        tv_nickName.setText(userModel.getNickName());
        // Any sex value other than the two matched strings leaves the icon as laid out.
        if ("男".equals(userModel.getSex())) {
            iv_sex.setImageResource(R.mipmap.man_all);
        } else if ("女".equals(userModel.getSex())) {
            iv_sex.setImageResource(R.mipmap.women_all);
        }

        tv_name.setText(name);
        tv_price.setText(String.valueOf(price) + "元");
        tv_count.setText(String.valueOf(quantity));
        tv_description.setText(description);

        // Applies the same total-format rule as the plus and minus handlers, here for the initial
        // quantity of 1.
        totalPrice = quantity * price;
        if (totalPrice < 1) {
            format = "0" + df.format(totalPrice);
        } else {
            format = df.format(totalPrice);
        }
        tv_total_prices.setText(format + "元");
    }

    /**
     * 显示已输入字数
     */
    private void setLeftCount() {
        // 50 - (50 - n) reduces to n, so this shows the number of characters typed; e.g. 12 typed
        // reads "12/50".
        tv_word_count.setText(String.valueOf(50 - (50 - getInputCount())) + "/50");
    }

    /**
     * 获取用户输入的字数
     */
    private long getInputCount() {
        return calculateLength(et_leave_words.getText().toString());
    }

    /**
     * 计算内容的字数，每个字符计为1
     */
    public static long calculateLength(CharSequence c) {
        // Both branches add one, so the result equals the number of UTF-16 chars: "ab好" gives 3,
        // and a character outside the Basic Multilingual Plane counts as 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 1;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, and the event is always passed on to super afterwards
        // so normal touch handling still runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focused view, or no focus, returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The event coordinates are compared with the field's position in the window using
            // strict comparisons, so a touch exactly on the field's edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // getWindowToken is null for a view that is not attached, and nothing is hidden then.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * This must stay one object, because afterTextChanged removes it and re-adds it by reference.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position decides where trimming happens: characters are removed just
            // before the cursor, not from the end of the text.
            editStart = et_leave_words.getSelectionStart();
            editEnd = et_leave_words.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            et_leave_words.removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > 50) {// 当输入字符个数超过限制的大小时，进行截断操作
                // Each pass deletes the character before the cursor and moves the cursor back one;
                // e.g. pasting so the note reaches 53 characters, with the cursor at the end,
                // removes the last three.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // 恢复监听器
            et_leave_words.addTextChangedListener(mTextWatcher);
            // Runs after trimming and after the listener is restored, so the counter and message
            // reflect the capped text.
            setLeftCount();
            message = et_leave_words.getText().toString();
        }
    };
}
