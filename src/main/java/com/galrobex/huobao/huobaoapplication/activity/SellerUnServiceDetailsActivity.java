/*
 * Shows one order from the seller's side and lets the seller confirm or reject it. The order
 * arrives as a Serializable OrderInfoListBean extra under "orderInfo". onCreate reads that extra
 * before initView fills the views and setListener wires the clicks, so both depend on it being set
 * first. Confirm and cancel are each offered through two buttons. Each button opens a dialog, then
 * POSTs an empty form to a user/order endpoint with the bearer token stored in the "loginUser"
 * preferences. A success code shows a toast and closes the screen; a network failure shows a toast
 * and keeps the screen open.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import okhttp3.Response;

public class SellerUnServiceDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back,iv_avatar,iv_icon;

    private RelativeLayout rl_order_details,rl_seller;

    /**
     * tv_confirm_order/tv_cancel and their _b counterparts are two pairs of buttons wired to
     * identical dialogs and requests.
     */
    private TextView tv_nickName,tv_name,tv_city,tv_price,tv_unit,tv_quantity,tv_total,tv_orderNumber,tv_createTime,tv_payedTime,
            tv_cancel,tv_confirm_order,tv_cancel_b,tv_confirm_order_b,tv_buyer_message;

    private RelativeLayout rl_buyer_leave_words;

    private View block_grey;

    /**
     * The order being shown; assigned once in onCreate and read by every view setter and click
     * handler, so it must be non-null before initView runs.
     */
    private OrderModel.OrderInfoListBean orderInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_un_service_details);

        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with the "orderInfo" extra present.
        Bundle extras = getIntent().getExtras();
        orderInfo = (OrderModel.OrderInfoListBean) extras.getSerializable("orderInfo");

        // initView must run before setListener because the listeners are attached to the views it
        // looks up.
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

        // Despite the layout id, this opens the profile page for the order's buyer id, passed as
        // "userId".
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId",orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });

        // Opens the product detail screen, marked as coming from "OrderDetails", with the seller
        // id and product id it needs to load the product.
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from","OrderDetails");
                bundle.putString("userId",orderInfo.getSeller().getUserId());
                bundle.putString("productId",orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // This dialog has only a positive button; dismissing it with back or an outside tap sends
        // nothing.
        tv_confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SellerUnServiceDetailsActivity.this)
                        .setMessage("请在确认后尽快完成服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sellerConfirmOrder(orderInfo.getSeller().getUserId(),orderInfo.getOrderId());
                            }
                        }).show();
            }
        });

        // The back button's handler does nothing, so only the positive button sends the reject
        // request.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SellerUnServiceDetailsActivity.this)
                        .setMessage("是否取消该服务订单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sellerCancelOrder(orderInfo.getSeller().getUserId(),orderInfo.getOrderId());
                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });

        // Second confirm button; same dialog and request as tv_confirm_order.
        tv_confirm_order_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SellerUnServiceDetailsActivity.this)
                        .setMessage("请在确认后尽快完成服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sellerConfirmOrder(orderInfo.getSeller().getUserId(),orderInfo.getOrderId());

                            }
                        }).show();
            }
        });

        // Second cancel button; same dialog and request as tv_cancel.
        tv_cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SellerUnServiceDetailsActivity.this)
                        .setMessage("是否取消该服务订单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sellerCancelOrder(orderInfo.getSeller().getUserId(),orderInfo.getOrderId());
                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });




    }

    /**
     * Looks up every view, then fills the buyer, product, order and message sections from
     * orderInfo.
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
        tv_confirm_order = (TextView) findViewById(R.id.tv_confirm_order);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm_order_b = (TextView) findViewById(R.id.tv_confirm_order_b);
        tv_cancel_b = (TextView) findViewById(R.id.tv_cancel_b);

        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);

        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar path from the order is appended to the backend host; the placeholder image
        // also stands in when loading fails.
        Picasso.with(this)
                .load("http://backend.example"+orderInfo.getBuyer().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getBuyer().getNickName());

        // imgUrl holds semicolon-separated paths and only the first is shown, e.g. "a.jpg;b.jpg"
        // gives "a.jpg"; split returns at least one element, so index 0 exists even with no
        // semicolon.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this)
                .load("http://backend.example"+imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址："+orderInfo.getProductInfo().getCityName());
        // Concatenating with an empty string turns the price into text before it reaches setText.
        tv_price.setText(""+orderInfo.getProductInfo().getPrice());
        tv_unit.setText(orderInfo.getProductInfo().getUnits());

        // Quantity is shown with a multiplication-sign prefix and the total with a yuan suffix.
        tv_quantity.setText("×"+orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal()+"元");

        tv_orderNumber.setText("订单编号："+orderInfo.getOrderNumber());
        // Both timestamps go through DateHelper.getSDataFromLong to become display strings.
        tv_createTime.setText("创建时间："+DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间："+DateHelper.getSDataFromLong(orderInfo.getPayedTime()));

        // A null or empty message hides the leave-words row and the grey block beside it;
        // otherwise the message fills tv_buyer_message.
        if(TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())){
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        }else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }



    }

    /**
     * Sends the reject request for order_id on behalf of user_id. The token defaults to empty,
     * which gives a header of "Bearer " with nothing after it when no login is stored.
     */
    private void sellerCancelOrder(String user_id,String order_id) {
        SharedPreferences sharedPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token","");

        //表单提交
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        // The body is an empty form and the action is carried by the URL path, e.g. user 12 and
        // order 34 give .../user/12/reject/34.
        Request requestPost = new Request.Builder().header("Authorization", "Bearer "+token)
                .url(String.format("https://backend.example/api/user/%s/reject/%s", user_id,order_id))
                .post(requestBodyPost)
                .build();

        // enqueue runs the request on OkHttp's background threads, so the callbacks below run off
        // the UI thread.
        OkHttpClient client = new OkHttpClient();

        client.newCall(requestPost).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on a background thread, so the toast has to be posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SellerUnServiceDetailsActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // code() reads the status line rather than the body, so checking it after close
                // still works.
                response.close();
                // Only a code equal to Constants.NET_SUCCESS counts as done; any other status
                // shows no toast and leaves the screen open.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellerUnServiceDetailsActivity.this, "成功取消订单", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Closes this screen after queuing the success toast, returning the seller to
                    // the previous screen.
                    finish();
                }
            }
        });
    }

    /**
     * Same flow as sellerCancelOrder, but it posts to the confirm path and shows its own toast
     * texts.
     */
    private void sellerConfirmOrder(String user_id,String order_id) {
        SharedPreferences sharedPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token","");

        //表单提交
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        Request requestPost = new Request.Builder().header("Authorization", "Bearer "+token)
                .url(String.format("https://backend.example/api/user/%s/confirm/%s", user_id,order_id))
                .post(requestBodyPost)
                .build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(requestPost).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SellerUnServiceDetailsActivity.this, "确认服务失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // As with cancel, a non-success status is dropped without any message.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellerUnServiceDetailsActivity.this, "成功确认服务", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }
            }
        });
    }
}
