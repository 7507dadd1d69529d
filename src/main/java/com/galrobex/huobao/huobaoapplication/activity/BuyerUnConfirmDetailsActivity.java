/*
 * Shows one order that is waiting for the buyer to confirm it, using an order bean that onCreate
 * reads from the launching intent. onCreate must set orderInfo before it calls initView and
 * setListener. initView fills the seller, product, price and time views from the bean, and every
 * click handler reads the same bean later. Two pairs of buttons either post a finish request after
 * a confirm dialog or pass the bean on to the refund screen. The network methods read the saved
 * token from the "loginUser" preferences, post with OkHttp asynchronously, and switch back to the
 * UI thread before touching views.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BuyerUnConfirmDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private RelativeLayout rl_seller;
    private RelativeLayout rl_order_details;
    private ImageView iv_avatar;
    private TextView tv_nickName;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_city;
    private TextView tv_price;
    private TextView tv_unit;
    private TextView tv_quantity;
    private TextView tv_total;
    private TextView tv_orderNumber;
    private TextView tv_createTime;
    private TextView tv_payedTime;
    private TextView tv_serviceTime;
    private TextView tv_buyer_message;
    private TextView tv_finish_confirm;
    private TextView tv_refund;
    private TextView tv_finish_confirm_d;
    private TextView tv_refund_d;

    private RelativeLayout rl_buyer_leave_words;
    private View block_grey;

    /**
     * Order shown on this screen. It is set once in onCreate and shared by initView, every click
     * listener and the request paths. It is never reloaded here, so the views keep the state that
     * was passed in at launch.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_un_confirm_details);

        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        // Callers must put the serializable bean under the "orderInfo" key. getExtras() returns
        // null for an intent with no extras, and this line would then throw.
        orderInfo = (OrderModel.OrderInfoListBean) getIntent().getExtras().getSerializable("orderInfo");
        // initView must run before setListener, because the listeners are attached to view fields
        // that only initView assigns.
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
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the seller's home page and passes only the seller's user id, under
                // "userId".
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service screen with the marker "from" = "OrderDetails", plus the
                // seller id and product id, in one bundle.
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle =new Bundle();
                bundle.putString("from","OrderDetails");
                bundle.putString("userId",orderInfo.getSeller().getUserId());
                bundle.putString("productId",orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //确认完成 按钮
        tv_finish_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button sends the request. It calls buyerFinish with the
                // buyer's user id, not the seller's, and the order id. The negative button just
                // lets the dialog close.
                new AlertDialog.Builder(BuyerUnConfirmDetailsActivity.this)
                        .setMessage("是否确认完成？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buyerFinish(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
        //申请退款 ———— 按钮
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the bean to the refund screen under the same "orderInfo" key that onCreate
                // reads, so both screens use one key.
                Intent intent=new Intent(BuyerUnConfirmDetailsActivity.this,BuyerApplyRefundActivity.class);
                Bundle bundle=new Bundle();   //传递  orderInfo  数据
                bundle.putSerializable("orderInfo",orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // A second confirm button with the same handler as tv_finish_confirm. The _d views are
        // separate layout views bound to identical actions.
        tv_finish_confirm_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(BuyerUnConfirmDetailsActivity.this)
                        .setMessage("是否确认完成？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buyerFinish(orderInfo.getBuyer().getUserId(), orderInfo.getOrderId());
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
        // Same action as tv_refund, bound to the second refund view.
        tv_refund_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BuyerUnConfirmDetailsActivity.this,BuyerApplyRefundActivity.class);
                Bundle bundle=new Bundle();   //传递  orderInfo  数据
                bundle.putSerializable("orderInfo",orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    //买家确认完成
    private void buyerFinish(final String user_id, final String order_id) {
        SharedPreferences sharedPreferences =
                getSharedPreferences("loginUser", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        // The form has no fields; both ids travel in the URL path, so the POST body is empty.
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        final Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://backend.example/api/user/%s/finish/%s", user_id, order_id))
                .post(requestBodyPost)
                .build();
        // A new client is built for every request; nothing is shared between calls.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(requestPost);
        //回调在子线程中执行
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on an OkHttp worker thread, so the toast has to be posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BuyerUnConfirmDetailsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is closed before the status is checked, because only the status code is
                // used and it is still readable after close.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    //在主线程更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerUnConfirmDetailsActivity.this, "成功确认完成", Toast.LENGTH_SHORT).show();
                            // Closing the screen after success returns the buyer to the previous
                            // screen. This screen's own bean is not updated.
                            finish();
                        }
                    });
                }
            }
        });
    }

    //买家延长服务
    private void buyerExtend(final String order_id, final String days) {
        SharedPreferences sharedPreferences =
                getSharedPreferences("loginUser", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        final Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://backend.example/api/orders/%s/buyer/extend/%s", order_id, days))
                .post(requestBodyPost)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(requestPost);
        //回调在子线程中执行
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    //在主线程更新UI
                    BuyerUnConfirmDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyerUnConfirmDetailsActivity.this, "成功延长服务", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds every view field, then fills them from orderInfo. This needs orderInfo to be non-null,
     * which onCreate ensures by reading it first.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_seller = (RelativeLayout) findViewById(R.id.rl_seller);
        rl_order_details = (RelativeLayout) findViewById(R.id.rl_order_details);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_payedTime = (TextView) findViewById(R.id.tv_payedTime);
        tv_serviceTime = (TextView) findViewById(R.id.tv_serviceTime);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);

        tv_finish_confirm = (TextView) findViewById(R.id.tv_finish_confirm);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_finish_confirm_d = (TextView) findViewById(R.id.tv_finish_confirm_d);
        tv_refund_d = (TextView) findViewById(R.id.tv_refund_d);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        //头像
        Picasso.with(this)
                .load("http://backend.example" + orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)//加载站位图，
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());
        //只取第一张图片
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this)
                .load("http://backend.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // Appending "" turns the price into a String, so setText displays it as text.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        // Quantity is shown with a multiplication sign; a quantity of 3 displays as "×3".
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        // The total gets the currency suffix, while the unit price above has none and sits next to
        // tv_unit instead.
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // The create, paid and service times are all formatted by the same DateHelper call, so
        // they share one date format.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        //如果订单没有买家留言则将两处留言的区域隐藏
        if (TextUtils.isEmpty(orderInfo.getMessage()) ||"".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }
}
