/*
 * Shows one purchased order's product and seller and lets the buyer give a star rating, optional
 * text and preset tags. It posts these as a multipart form to the server's evaluation endpoint for
 * that buyer and order. onCreate reads the order from the launching intent, binds and fills the
 * views, wires the listeners, then clears both tag sets. The rating listener decides which of two
 * tag panels is visible, and submitComment reads only the visible panel's selections. The submit
 * button is locked while a request is in flight and unlocked from the network callbacks on the UI
 * thread.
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

/**
 * Holds its state in plain fields and uses no saved-instance handling. Tag selections and the text
 * live only in the views and arrays while the activity exists.
 */
public class BuyerCommentActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private ImageView iv_icon;
    private TextView tv_nickName;
    private TextView tv_name;
    private TextView tv_prive;
    private TextView tv_unit;
    private TextView tv_quantity;
    private TextView tv_total;
    private Button btn_issue;
    private RatingBar rb_star;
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
     * Deserialized from the "orderInfo" intent extra in onCreate. initView and submitComment both
     * read it, so it must be set before either runs.
     */
    private OrderModel.OrderInfoListBean orderInfo;
    private EditText et_comment;

    /**
     * Index i is the selected flag for tv_bad_comment(i+1) and pairs with badCommentsStr[i]; true
     * means the tag is highlighted and will be sent.
     */
    private boolean[] badComments = new boolean[6];
    /**
     * Parallel to goodCommentsStr and tv_good_comment1..6 in the same way as badComments.
     */
    private boolean[] goodComments = new boolean[6];
    private SharedPreferences sp;
    /**
     * A new client is created on each submit; this field only keeps the latest one.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Kept as a field, so its value carries over between submits within the same activity; it is
     * reassigned only when one of the two panels is visible.
     */
    private String fixedEval;

    /**
     * Labels sent in fixedEval for the panel shown at ratings of 3 or below; order must match
     * tv_bad_comment1..6.
     */
    private String[] badCommentsStr = new String[]{"服务态度差", "价格贵", "服务不达标", "不会再来", "服务效率低", "很闹心的体验"};
    /**
     * Labels for the panel shown at ratings above 3; order must match tv_good_comment1..6.
     */
    private String[] goodCommentsStr = new String[]{"服务态度很好","非常满意", "以后还会再来", "价格合理", "服务效率高", "合作非常愉快"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_comment);
        // 改变状态栏颜色
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // Casts the serializable extra to the order bean; the rest of the screen depends on this
        // object's product, seller and buyer data.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // initView must run after orderInfo is set, because it fills the views from the order.
        // setListener and the init methods need the views it finds.
        initView();
        setListener();
        // Runs after setListener; it resets the arrays to false and gives every tag the unselected
        // background, so state and looks agree at start.
        initCommentBad();
        initCommentGood();

    }


    private void setListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A rating of 0 blocks submission with a toast. Otherwise the button is made unclickable,
        // grey and relabelled before the request starts, which stops repeat taps from sending
        // duplicate evaluations until a callback restores it.
        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb_star.getRating()>0){
                    btn_issue.setClickable(false);
                    btn_issue.setBackgroundResource(R.drawable.btn_background_gray);
                    btn_issue.setText("提交中");
                    submitComment();
                }else {
                    Toast.makeText(BuyerCommentActivity.this, "星级不能为0", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Only user changes are handled, so programmatic rating changes leave the panels as they
        // are. For example, 2.5 shows the bad panel, 4 shows the good one, and 0 hides both.
        rb_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    if (rating > 0 && rating <= 3) {
                        ll_comment_bad.setVisibility(View.VISIBLE);
                        ll_comment_good.setVisibility(View.GONE);

                    } else if (rating > 3 && rating <= 5) {
                        ll_comment_bad.setVisibility(View.GONE);
                        ll_comment_good.setVisibility(View.VISIBLE);

                    } else {
                        ll_comment_bad.setVisibility(View.GONE);
                        ll_comment_good.setVisibility(View.GONE);

                    }
                }
            }
        });


        // Each tag listener flips its own array entry and swaps the background to match, so a
        // second tap deselects. Switching panels does not clear the other panel's flags.
        tv_good_comment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[0]){
                    goodComments[0] = false;
                    tv_good_comment1.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[0] = true;
                    tv_good_comment1.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[1]){
                    goodComments[1] = false;
                    tv_good_comment2.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[1] = true;
                    tv_good_comment2.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[2]){
                    goodComments[2] = false;
                    tv_good_comment3.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[2] = true;
                    tv_good_comment3.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[3]){
                    goodComments[3] = false;
                    tv_good_comment4.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[3] = true;
                    tv_good_comment4.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[4]){
                    goodComments[4] = false;
                    tv_good_comment5.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[4] = true;
                    tv_good_comment5.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_good_comment6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodComments[5]){
                    goodComments[5] = false;
                    tv_good_comment6.setBackgroundResource(R.drawable.comment_background);
                }else {
                    goodComments[5] = true;
                    tv_good_comment6.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });


        // Same toggle pattern as the good tags, writing to badComments and the bad tag views.
        tv_bad_comment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[0]){
                    badComments[0] = false;
                    tv_bad_comment1.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[0] = true;
                    tv_bad_comment1.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[1]){
                    badComments[1] = false;
                    tv_bad_comment2.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[1] = true;
                    tv_bad_comment2.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[2]){
                    badComments[2] = false;
                    tv_bad_comment3.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[2] = true;
                    tv_bad_comment3.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[3]){
                    badComments[3] = false;
                    tv_bad_comment4.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[3] = true;
                    tv_bad_comment4.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[4]){
                    badComments[4] = false;
                    tv_bad_comment5.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[4] = true;
                    tv_bad_comment5.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });

        tv_bad_comment6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (badComments[5]){
                    badComments[5] = false;
                    tv_bad_comment6.setBackgroundResource(R.drawable.comment_background);
                }else {
                    badComments[5] = true;
                    tv_bad_comment6.setBackgroundResource(R.drawable.comment_selected_back);
                }
            }
        });
    }

    /**
     * Clears every flag and resets the six good tag backgrounds so the array and the views start
     * in the same unselected state.
     */
    private void initCommentGood() {
        for (int i = 0; i < goodComments.length; i++) {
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
     * Counterpart of initCommentGood for the bad tags.
     */
    private void initCommentBad() {
        for (int i = 0; i < badComments.length; i++) {
            badComments[i] = false;
        }

        tv_bad_comment1.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment2.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment3.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment4.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment5.setBackgroundResource(R.drawable.comment_background);
        tv_bad_comment6.setBackgroundResource(R.drawable.comment_background);

    }

    /**
     * Binds every view by id, then fills the product card from orderInfo; any view missing from
     * the layout would surface later as a null dereference.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_prive = (TextView) findViewById(R.id.tv_price);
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

        // The image field may hold several paths joined by ';', and only the first is shown. For
        // "a.jpg;b.jpg" it loads "a.jpg" appended to the host prefix; a value with no ';' is used
        // whole.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        // Picasso loads the image asynchronously and shows the same mipmap while loading and on
        // error.
        Picasso.with(this).load("http://shop.example" + imageUrls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_nickName.setText(orderInfo.getSeller().getNickName());
        // Concatenating with "" makes a String, so the CharSequence overload of setText is used
        // for the price.
        tv_prive.setText("" + orderInfo.getProductInfo().getPrice());
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
    }

    /**
     * Builds the form from the current UI state and sends it asynchronously; it returns before any
     * response, and the callbacks handle the result.
     */
    public void submitComment() {
        // Reads the login token stored under "loginUser" and sends it as a bearer header; the
        // second argument is the default used when none is stored.
        String token = sp.getString("token", "");

        mOkHttpClient = new OkHttpClient();
        //form 表单形式上传
        MultipartBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The float rating is truncated to an int, so 3.5 stars is sent as "3".
        builder.addFormDataPart("star",String.valueOf((int)rb_star.getRating()));
        builder.addFormDataPart("evalContent",et_comment.getText().toString());

        // The visible panel decides which labels are joined. Each selected label gets a trailing
        // ';'. For example, good flags 0 and 3 give goodCommentsStr[0] + ";" + goodCommentsStr[3]
        // + ";", and no selections give an empty string.
        if (ll_comment_good.getVisibility() == View.VISIBLE){
            StringBuffer stringBuffer = new StringBuffer();
            for (int i=0; i<goodComments.length; i++){
                if (goodComments[i]){
                    stringBuffer.append(goodCommentsStr[i]+";");
                }
            }
            fixedEval = stringBuffer.toString();
        }else if (ll_comment_bad.getVisibility() == View.VISIBLE){
            StringBuffer stringBuffer = new StringBuffer();
            for (int i=0; i<badComments.length; i++){
                if (badComments[i]){
                    stringBuffer.append(badCommentsStr[i]+";");
                }
            }
            fixedEval = stringBuffer.toString();
        }
        builder.addFormDataPart("fixedEval", fixedEval);


        requestBody = builder.build();
        // The path takes the buyer's user id and the order id from orderInfo; the request is a
        // POST of the multipart body with the Authorization header.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/evaluation/%s",
                        orderInfo.getBuyer().getUserId(), orderInfo.getOrderId()))
                .post(requestBody)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so every view change inside
        // them is posted through runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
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
                // The body is closed at once because only the status code is used; the code
                // remains readable after closing.
                response.body().close();
                // Success is an exact match against Constants.NET_SUCCESS; any other status only
                // restores the button.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            btn_issue.setClickable(true);
                            btn_issue.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_issue.setText("提交");
                            // Returns to the buyer screen with position 4. With
                            // FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task,
                            // the activities above it, this one included, are finished.
                            Intent intent = new Intent(BuyerCommentActivity.this, IAmBuyerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("position", 4);
                            startActivity(intent);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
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



    /**
     * Checked only on ACTION_DOWN so each tap is tested once. The event is still passed to super,
     * so the tapped view also gets the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，并判断是否是EditText，如果是之后再判断当前触点位置是否在EditText内，
        // 如果不在，则根据该view的windowToken隐藏键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * window-relative bounds. Because the comparisons are strict, a touch exactly on an edge
     * counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            // getLocationInWindow fills the array with the view's left and top in window
            // coordinates, and width and height give the other two edges.
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    // 隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A null token means the view is not attached to a window, so there is nothing to hide.
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
