/*
 * Shows one order's product and buyer so that the seller can rate the buyer, then posts that
 * rating to the server. onCreate reads the order from the intent extra "orderInfo", looks up the
 * views and fills them from the order, then wires the listeners and clears both tag panels. The
 * star listener chooses which tag panel is shown, and each tag click flips its entry in
 * goodComments or badComments. When the rating is above zero, the issue button locks itself and
 * calls submitComment, which builds a multipart form from the rating, the text and the tags of the
 * visible panel and posts it asynchronously. A touch outside a focused EditText hides the soft
 * keyboard.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SellerCommentActivity extends AutoLayoutActivity {

    private TextView tv_nickName;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_unit;
    private TextView tv_quantity;
    private TextView tv_total;
    private RatingBar rb_star;
    private EditText et_comment;
    private Button btn_issue;
    private ImageView iv_back;
    /**
     * Deserialized from the intent in onCreate. initView reads product and buyer data from it and
     * submitComment reads seller and order ids, so it must be set before initView runs.
     */
    private OrderModel.OrderInfoListBean orderInfo;
    /**
     * The "loginUser" preferences; submitComment reads the bearer token from its "token" key.
     */
    private SharedPreferences sp;
    /**
     * A new client is assigned here on every call to submitComment.
     */
    private OkHttpClient mOkHttpClient;
    private LinearLayout ll_comment_bad;
    private LinearLayout ll_comment_good;
    private TextView tv_good_comment1;
    private TextView tv_good_comment2;
    private TextView tv_good_comment3;
    private TextView tv_good_comment4;
    private TextView tv_good_comment5;
    private TextView tv_good_comment6;
    private TextView tv_bad_comment1;
    private TextView tv_bad_comment2;
    private TextView tv_bad_comment3;
    private TextView tv_bad_comment4;
    private TextView tv_bad_comment5;
    private TextView tv_bad_comment6;
    /**
     * Per-panel selection flags: index i matches the tag view numbered i+1 and the label at the
     * same index of the matching string array. The arrays, views and labels must therefore stay at
     * six entries in the same order.
     */
    private boolean[] badComments = new boolean[6];
    private boolean[] goodComments = new boolean[6];
    /**
     * Labels sent in fixedEval for selected tags. Their order must match tv_bad_comment1..6 and
     * tv_good_comment1..6.
     */
    private String[] badCommentsStr = {"不好沟通", "付款延时", "恶意压价", "很闹心的体验", "态度不好", "不再考虑合作"};
    private String[] goodCommentsStr = {"非常好的买家", "确认及时", "希望再来", "合作愉快", "多谢支持", "诚信买家"};
    /**
     * Labels of the selected tags in the visible panel, each followed by ";". Rebuilt in
     * submitComment and sent as the fixedEval form field.
     */
    private String fixedEval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_comment);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // getExtras is dereferenced directly, so the caller must always start this screen with an
        // "orderInfo" Serializable extra.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // initView must come before setListener and the two init calls, because they use the views
        // it finds. It also reads orderInfo, hence the line above runs first.
        initView();
        setListener();
        // Both panels start with no tags selected and with plain backgrounds.
        initCommentBad();
        initCommentGood();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerCommentActivity.this.finish();
            }
        });

        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RatingBar reports a float, and 0 means no star was chosen, so a toast refuses
                // the submission. Once the rating is accepted, the button is made unclickable and
                // grey until a network callback restores it, which blocks duplicate posts while a
                // request is in flight.
                if(rb_star.getRating() > 0.0f) {
                    btn_issue.setClickable(false);
                    btn_issue.setBackgroundResource(R.drawable.btn_background_gray);
                    btn_issue.setText("提交中");
                    submitComment();
                } else {
                    Toast.makeText(SellerCommentActivity.this, "星级不能为0", Toast.LENGTH_SHORT ).show();
                }
            }
        });

        rb_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user switch panels. A rating in (0,3] shows the bad-tag
                // panel and a rating in (3,5] shows the good-tag panel; for example, 3.0 shows bad
                // and 3.5 shows good. Switching panels keeps the hidden panel's flags, but
                // submitComment sends only the visible panel's tags.
                if(fromUser) {
                    if(rating > 0.0f && rating <= 3.0f) {
                        ll_comment_bad.setVisibility(View.VISIBLE);
                        ll_comment_good.setVisibility(View.GONE);
                    } else if(rating > 3.0f && rating <= 5.0f) {
                        ll_comment_bad.setVisibility(View.GONE);
                        ll_comment_good.setVisibility(View.VISIBLE);
                    } else {
                        ll_comment_bad.setVisibility(View.GONE);
                        ll_comment_good.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Each tag view flips its own flag and swaps its background between comment_background
        // (off) and comment_selected_back (on). submitComment reads the flag, not the background.
        // The listeners below repeat this with their own index.
        tv_good_comment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[0]) {
                    goodComments[0] = false;
                    tv_good_comment1.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[0] = true;
                    tv_good_comment1.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[1]) {
                    goodComments[1] = false;
                    tv_good_comment2.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[1] = true;
                    tv_good_comment2.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[2]) {
                    goodComments[2] = false;
                    tv_good_comment3.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[2] = true;
                    tv_good_comment3.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[3]) {
                    goodComments[3] = false;
                    tv_good_comment4.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[3] = true;
                    tv_good_comment4.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[4]) {
                    goodComments[4] = false;
                    tv_good_comment5.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[4] = true;
                    tv_good_comment5.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodComments[5]) {
                    goodComments[5] = false;
                    tv_good_comment6.setBackgroundResource(R.drawable.comment_background);
                } else {
                    goodComments[5] = true;
                    tv_good_comment6.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        // Bad-tag toggles use indices 0 to 5 for tv_bad_comment1 to tv_bad_comment6, following the
        // same pattern as the good tags.
        tv_bad_comment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[0]) {
                    badComments[0] = false;
                    tv_bad_comment1.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[0] = true;
                    tv_bad_comment1.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[1]) {
                    badComments[1] = false;
                    tv_bad_comment2.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[1] = true;
                    tv_bad_comment2.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[2]) {
                    badComments[2] = false;
                    tv_bad_comment3.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[2] = true;
                    tv_bad_comment3.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[3]) {
                    badComments[3] = false;
                    tv_bad_comment4.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[3] = true;
                    tv_bad_comment4.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[4]) {
                    badComments[4] = false;
                    tv_bad_comment5.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[4] = true;
                    tv_bad_comment5.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(badComments[5]) {
                    badComments[5] = false;
                    tv_bad_comment6.setBackgroundResource(R.drawable.comment_background);
                } else {
                    badComments[5] = true;
                    tv_bad_comment6.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });
    }

    /**
     * Clears every good flag and resets all six backgrounds so that state and appearance agree. In
     * this class it is called once, from onCreate.
     */
    private void initCommentGood() {
        for(int i = 0; i < goodComments.length; i++) {
            goodComments[i] = false;
        }
        tv_good_comment1.setBackgroundResource(R.drawable.comment_background);
        tv_good_comment2.setBackgroundResource(R.drawable.comment_background);
        tv_good_comment3.setBackgroundResource(R.drawable.comment_background);
        tv_good_comment4.setBackgroundResource(R.drawable.comment_background);
        tv_good_comment5.setBackgroundResource(R.drawable.comment_background);
        tv_good_comment6.setBackgroundResource(R.drawable.comment_background);
    }

    /**
     * The same reset for the bad panel: all flags false and every background plain.
     */
    private void initCommentBad() {
        for(int i = 0; i < badComments.length; i++) {
            badComments[i] = false;
        }
        tv_bad_comment1.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment2.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment3.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment4.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment5.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment6.setBackgroundResource(R.drawable.comment_background);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        tv_total = (TextView) findViewById(R.id.tv_total);
        rb_star = (RatingBar) findViewById(R.id.rb_star);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_issue = (Button) findViewById(R.id.btn_issue);
        ll_comment_bad = (LinearLayout) findViewById(R.id.ll_comment_bad);
        ll_comment_good = (LinearLayout) findViewById(R.id.ll_comment_good);
        tv_good_comment1 = (TextView) findViewById(R.id.tv_good_comment1);
        tv_good_comment2 = (TextView) findViewById(R.id.tv_good_comment2);
        tv_good_comment3 = (TextView) findViewById(R.id.tv_good_comment3);
        tv_good_comment4 = (TextView) findViewById(R.id.tv_good_comment4);
        tv_good_comment5 = (TextView) findViewById(R.id.tv_good_comment5);
        tv_good_comment6 = (TextView) findViewById(R.id.tv_good_comment6);
        tv_bad_comment1 = (TextView) findViewById(R.id.tv_bad_comment1);
        tv_bad_comment2 = (TextView) findViewById(R.id.tv_bad_comment2);
        tv_bad_comment3 = (TextView) findViewById(R.id.tv_bad_comment3);
        tv_bad_comment4 = (TextView) findViewById(R.id.tv_bad_comment4);
        tv_bad_comment5 = (TextView) findViewById(R.id.tv_bad_comment5);
        tv_bad_comment6 = (TextView) findViewById(R.id.tv_bad_comment6);

        // imgUrl may hold several paths joined by ";", and only the first is loaded, appended to
        // the host prefix. Picasso shows the jzsb_home_l mipmap while loading and again if the
        // load fails.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this)
                .load("http://shop.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);

        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_nickName.setText(orderInfo.getBuyer().getNickName());
        // Concatenating "" converts the price to a String before setText.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        // The quantity is shown with a "×" prefix, so 12 displays as "×12"; the total gets a
        // currency suffix on the next line.
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
    }

    public void submitComment() {
        // The login token is sent as "Bearer " plus the token in the Authorization header below.
        String token = sp.getString("token", "");
        mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Casting to int drops half stars: 4.5 is sent as "4", and 3.5 is sent as "3" even though
        // it showed the good panel.
        builder.addFormDataPart("star", String.valueOf((int)rb_star.getRating()));
        builder.addFormDataPart("evalContent", et_comment.getText().toString());
        // The good panel is checked first. After a user rating change the listener always hides
        // one panel, so at most one branch applies. For example, if flags 0 and 3 are set, the
        // result is goodCommentsStr[0] + ";" + goodCommentsStr[3] + ";". With no tags selected,
        // the result is an empty string.
        if(ll_comment_good.getVisibility() == View.VISIBLE) {
            StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0; i < goodComments.length; i++) {
                if(goodComments[i]) {
                    stringBuffer.append(goodCommentsStr[i] + ";");
                }
            }
            fixedEval = stringBuffer.toString();
        } else if(ll_comment_bad.getVisibility() == View.VISIBLE) {
            StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0; i < badComments.length; i++) {
                if(badComments[i]) {
                    stringBuffer.append(badCommentsStr[i] + ";");
                }
            }
            fixedEval = stringBuffer.toString();
        }
        builder.addFormDataPart("fixedEval", fixedEval);
        MultipartBody requestBody = builder.build();
        // The path takes the seller's user id first and then the order id, both from orderInfo.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/seller/evaluation/%s", orderInfo.getSeller().getUserId(), orderInfo.getOrderId()))
                .post(requestBody)
                .build();
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // so every view change below is posted with runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On an I/O failure the button gets back its clickability, normal background and
                // label, and no message is shown.
                SellerCommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_issue.setClickable(true);
                        btn_issue.setBackgroundResource(R.drawable.btn_background_rec);
                        btn_issue.setText("提交");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed at once because only the status code is used; response.code()
                // remains readable after closing.
                response.body().close();
                // Any status other than Constants.NET_SUCCESS is treated as a failure and only
                // re-enables the button.
                if(response.code() == Constants.NET_SUCCESS) {
                    SellerCommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellerCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            btn_issue.setClickable(true);
                            btn_issue.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_issue.setText("提交");
                            // Goes to IAmSellerActivity with extra "position" 4. If that activity
                            // is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
                            // activities above it, which includes this screen.
                            Intent intent = new Intent(SellerCommentActivity.this, IAmSellerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("position", 4);
                            startActivity(intent);
                        }
                    });
                } else {
                    SellerCommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_issue.setClickable(true);
                            btn_issue.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_issue.setText("提交");
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, so each gesture hides the keyboard at most once. The
        // event is always passed on to super, so the touched view still receives it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // v is non-null here because isShouldHideInput returns true only for a non-null
                // EditText.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // True when the focused view is an EditText and the touch falls outside its bounds
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            // getLocationInWindow gives the view's top-left corner in the window's coordinate
            // space. The bounds below are built from it and the view's width and height.
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so edge pixels count as outside. For example, with left
            // 100 and width 200, a touch at x 150 is inside, while x 300 or x 100 is outside and
            // hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means the view has no window, so nothing is hidden. HIDE_NOT_ALWAYS leaves
        // the keyboard up if it was shown with SHOW_FORCED.
        if(token != null) {
            InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
