/*
 * Shows a seller the details of an unpaid order and lets them change its total and estimated
 * finish days. onCreate reads the order from the launching intent, initView binds the views and
 * fills the read-only ll_normal panel, and setListener then wires the navigation, chat and editing
 * handlers. The change button fills the ll_edit panel through initEditView and swaps the two
 * panels. allPrice and estimateFinishDays are the edit state shared by the day steppers, the price
 * watcher and the save button. Saving posts both values through updateOrder, and only a success
 * response swaps back to the normal panel and refreshes its total.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SellerUnPayDetailsActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private RelativeLayout rl_seller, rl_order_details, rl_buyer_leave_words;
    private ImageView iv_avatar;
    private TextView tv_nickName;
    private ImageView iv_icon;
    private TextView tv_name, tv_city, tv_price, tv_unit, tv_quantity, tv_total, tv_orderNumber, tv_createTime, tv_buyer_message;
    private TextView tv_contact, tv_contact_b;
    private LinearLayout ll_normal, ll_edit;
    private ImageView iv_icon_ed;
    private TextView tv_name_ed,tv_estimateFinishDays_ed;
    private TextView tv_city_ed;
    private EditText et_new_price_ed;
    private TextView tv_util_ed;
    private TextView tv_quantity_ed;
    private TextView tv_total_ed;
    private ImageView iv_cut_day_ed;
    private ImageView iv_add_day_ed;
    private TextView tv_update_order;

    /**
     * Order being shown, taken from the intent extras; initView, initEditView and every listener
     * dereference it, so it must be set before any of them run.
     */
    private OrderModel.OrderInfoListBean orderInfo;
    private View block_grey;
    /**
     * Edited order total in yuan, rounded to cents: it starts as the stored total in initEditView
     * and is then recomputed by the price watcher as unit price × quantity. It is the value sent
     * when saving.
     */
    private double allPrice;
    /**
     * Estimated finish days being edited; the stepper buttons keep it within 0..99.
     */
    private int estimateFinishDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_un_pay_details);
        YYBaseActivity.setColor(SellerUnPayDetailsActivity.this, this.getResources().getColor(R.color.popup_hide_word));
        // Must run before initView, which reads orderInfo; getExtras() returns null when the
        // intent has no extras, and this line then throws.
        orderInfo = (OrderModel.OrderInfoListBean) this.getIntent().getExtras().getSerializable("orderInfo");
        initView();
        setListener();
    }

    /**
     * Relies on initView having bound every view field first; each handler below reads those
     * fields when it fires.
     */
    private void setListener() {
        //点击返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerUnPayDetailsActivity.this.finish();
            }
        });

        //跳转个人主页
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                // The id passed is the buyer's, so this row opens the buyer's page.
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });

        //跳转商品详情
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Tells ServiceDetailsActivity it was opened from an order, along with the seller
                // and product ids it loads.
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //跳转聊天
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the buyer's nickname under their user id in the ChatUserInfo preferences
                // before the chat opens; commit writes synchronously, so the entry exists when
                // ChatActivity starts.
                SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getBuyer().getUserId(), orderInfo.getBuyer().getNickName());
                editor.commit();

                final Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });

        //跳转聊天2
        tv_contact_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as tv_contact: both contact buttons open a chat with the buyer.
                SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfo.getBuyer().getUserId(), orderInfo.getBuyer().getNickName());
                editor.commit();

                final Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("userId", orderInfo.getBuyer().getUserId());
                startActivity(intent);
            }
        });
        
        //减时间
        iv_cut_day_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound 0: at 0 the tap does nothing. Only the label changes here; the value
                // is sent when the order is saved.
                if(0 < estimateFinishDays){
                    estimateFinishDays --;
                    tv_estimateFinishDays_ed.setText(String.valueOf(estimateFinishDays));
                }
            }
        });

        //加时间
        iv_add_day_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound 99, so the count never goes above two digits.
                if(99 > estimateFinishDays){
                    estimateFinishDays ++;
                    tv_estimateFinishDays_ed.setText(String.valueOf(estimateFinishDays));
                }
            }
        });

        //金额最多输入两位小数
        et_new_price_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //得到输入框里的值，判断其值最多显示两位小数，多余两位就把数字删掉
                if (s.toString().contains(".")) {
                    // Counts the digits after the first dot. For "12.345" that is 6 - 1 - 2 = 3 >
                    // 2, so the text is cut to "12.34" and the cursor moves to the end. setText
                    // fires this watcher again, and the shortened text passes.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_new_price_ed.setText(s);
                        et_new_price_ed.setSelection(s.length());
                    }
                }
                //只输入小数点时，前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_new_price_ed.setText(s);
                    et_new_price_ed.setSelection(2);
                }

                //如果第一名为零时，后一名不能为数字
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a dot: "05" is reset to "0" with the
                    // cursor at 1, while "0.5" passes. The return skips the dot check below, since
                    // the text was just replaced.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_new_price_ed.setText(s.subSequence(0, 1));
                        et_new_price_ed.setSelection(1);
                        return;
                    }
                }
                //如果包含小数点时候能不能再输入小数点
                if (tv_total_ed.getText().toString().indexOf(".") >= 0) {
                    // Looks for a second dot after the first in the price box and drops the last
                    // character, so typing "1.2." leaves "1.2".
                    if (et_new_price_ed.getText().toString().indexOf(".", et_new_price_ed.getText().toString().indexOf(".") + 1) > 0) {
                        et_new_price_ed.setText(et_new_price_ed.getText().toString().substring(0, et_new_price_ed.getText().toString().length() - 1));
                        et_new_price_ed.setSelection(et_new_price_ed.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the box rather than s, so it sees any text that onTextChanged replaced.
                String tempStr = String.valueOf(et_new_price_ed.getText());
                if (!"".equals(tempStr)) {
                    if (Double.parseDouble(tempStr) >= 0) {
                        // Total in whole cents, rounded. For price 12.5 and quantity 3: 12.5 × 100
                        // × 3 = 3750, then 3750 / 100.00 = 37.5, shown as "￥37.5元".
                        int tempPrice = (int) Math.round(Double.parseDouble(String.valueOf(et_new_price_ed.getText())) * 100 * orderInfo.getProductInfo().getQuantity());
                        allPrice = tempPrice / 100.00;
                        tv_total_ed.setText("￥" + allPrice + "元");
                    }
                } else {
                    //输入框为空时候价格为0
                    allPrice = 0.00;
                    tv_total_ed.setText("￥" + allPrice + "元");
                }
            }
        });

        //修改订单：切换到编辑视图
        findViewById(R.id.tv_change_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills the edit panel from orderInfo on every tap, which drops any unsaved
                // edits from an earlier visit.
                initEditView();
                ll_normal.setVisibility(View.GONE);
                ll_edit.setVisibility(View.VISIBLE);
            }
        });

        //确认修改，保存
        tv_update_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改保存时，判断总金额不为0
                if(allPrice<=0.00){
                    Toast.makeText(SellerUnPayDetailsActivity.this,"价格不能小于0.01",Toast.LENGTH_SHORT).show();
                }else {
                    // Sends the seller id, the order id, the edited total and the edited day
                    // count, all as strings.
                    updateOrder(orderInfo.getSeller().getUserId(),
                            orderInfo.getOrderId(),
                            String.valueOf(allPrice),
                            String.valueOf(estimateFinishDays));
                }
            }
        });


    }


    /**
     * Fills the edit panel from orderInfo and resets the shared edit state: the day count, then
     * allPrice.
     */
    private void initEditView() {
        //编辑视图初始化
        String[] imageUrls2 = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this).load("http://shop.example" + imageUrls2[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_icon_ed);
        tv_name_ed.setText(orderInfo.getProductInfo().getProductName());
        // Online services show no address. A service type that is neither value leaves the label
        // as it was.
        if ("online".equals(orderInfo.getProductInfo().getServiceType())) {
            //线上服务空
            tv_city_ed.setText("");
        } else if ("offline".equals(orderInfo.getProductInfo().getServiceType())) {
            tv_city_ed.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        }
        estimateFinishDays = orderInfo.getProductInfo().getEstimateFinishDays();
        tv_estimateFinishDays_ed.setText(String.valueOf(estimateFinishDays));
        tv_util_ed.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity_ed.setText("×" + orderInfo.getProductInfo().getQuantity());
        // Seeds allPrice with the stored total. The setText below then fires the price watcher,
        // which replaces it with price × quantity rounded to cents.
        allPrice = orderInfo.getProductInfo().getTotal();
        tv_total_ed.setText("￥" + orderInfo.getProductInfo().getTotal() + "元");
        // Must come after the quantity is known to the watcher through orderInfo; this call is
        // what triggers the first recompute of tv_total_ed.
        et_new_price_ed.setText(String.valueOf(orderInfo.getProductInfo().getPrice()));
    }

    /**
     * Binds every view field used by the listeners, then fills the normal panel from orderInfo. It
     * must run before setListener.
     */
    private void initView() {
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        rl_seller = (RelativeLayout) this.findViewById(R.id.rl_seller);
        rl_order_details = (RelativeLayout) this.findViewById(R.id.rl_order_details);
        iv_avatar = (ImageView) this.findViewById(R.id.iv_avatar);
        tv_nickName = (TextView) this.findViewById(R.id.tv_nickName);
        iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_city = (TextView) this.findViewById(R.id.tv_city);
        tv_price = (TextView) this.findViewById(R.id.tv_price);
        tv_unit = (TextView) this.findViewById(R.id.tv_unit);
        tv_quantity = (TextView) this.findViewById(R.id.tv_quantity);
        tv_total = (TextView) this.findViewById(R.id.tv_total);
        tv_orderNumber = (TextView) this.findViewById(R.id.tv_orderNumber);
        tv_createTime = (TextView) this.findViewById(R.id.tv_createTime);
        ll_normal = (LinearLayout) this.findViewById(R.id.ll_normal);
        ll_edit = (LinearLayout) this.findViewById(R.id.ll_edit);
        tv_contact = (TextView) this.findViewById(R.id.tv_contact);
        tv_contact_b = (TextView) this.findViewById(R.id.tv_contact_b);
        iv_icon_ed= (ImageView) this.findViewById(R.id.iv_icon_ed);
        tv_name_ed= (TextView) this.findViewById(R.id.tv_name_ed);
        tv_estimateFinishDays_ed= (TextView) this.findViewById(R.id.tv_estimateFinishDays_ed);
        tv_city_ed= (TextView) this.findViewById(R.id.tv_city_ed);
        et_new_price_ed= (EditText) this.findViewById(R.id.et_new_price_ed);
        tv_util_ed= (TextView) this.findViewById(R.id.tv_util_ed);
        tv_quantity_ed= (TextView) this.findViewById(R.id.tv_quantity_ed);
        tv_total_ed= (TextView) this.findViewById(R.id.tv_total_ed);
        iv_cut_day_ed= (ImageView) this.findViewById(R.id.iv_cut_day_ed);
        iv_add_day_ed= (ImageView) this.findViewById(R.id.iv_add_day_ed);
        tv_update_order= (TextView) this.findViewById(R.id.tv_update_order);
        tv_buyer_message = (TextView) this.findViewById(R.id.tv_buyer_message);
        rl_buyer_leave_words = (RelativeLayout) this.findViewById(R.id.rl_buyer_leave_words);
        block_grey = this.findViewById(R.id.block_grey);

        // Avatar path from the buyer record, prefixed with the host; the placeholder image also
        // covers loading errors.
        Picasso.with(this).load("http://shop.example" + orderInfo.getBuyer().getAvtarUrl()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_avatar);
        tv_nickName.setText(orderInfo.getBuyer().getNickName());
        // Same first-image rule as the edit panel: the imgUrl string is split on ';' and only the
        // first path is used.
        String[] imageUrls = orderInfo.getProductInfo().getImgUrl().split(";");
        Picasso.with(this).load("http://shop.example" + imageUrls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_icon);
        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        tv_price.setText("" + orderInfo.getProductInfo().getPrice());
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");
        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // DateHelper formats the creation time, which the order holds as a long.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        // Without a buyer message, both the message row and the grey block above it are hidden, so
        // no empty gap is left.
        if (!TextUtils.isEmpty(orderInfo.getMessage()) && !"".equals(orderInfo.getMessage())) {
            tv_buyer_message.setText(orderInfo.getMessage());
        } else {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        }
    }
    /**
     * Sends the edit to the server on an OkHttp background thread. The token comes from the
     * loginUser preferences and is empty if none was stored. Every UI change is posted back with
     * runOnUiThread, because the callbacks do not run on the main thread.
     */
    private void updateOrder(String user_id, String order_id, String total, String estimateFinishTime) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("loginUser", Context.MODE_PRIVATE); //私有数据
        String token = sharedPreferences.getString("token", "");

        // The form body is empty; the total and day count travel as query parameters in the URL
        // formatted below.
        RequestBody requestBodyPost = new FormBody.Builder().build();
        Request requestPost = new Request.Builder().header("Authorization", "Bearer " + token).url(String.format("https://shop.example/api/orders/%s/seller/update/%s?total=%s&estimateFinishTime=%s",
                user_id, order_id, total, estimateFinishTime)).post(requestBodyPost).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SellerUnPayDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SellerUnPayDetailsActivity.this,"修改订单失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                // Success means exactly Constants.NET_SUCCESS. Any other status shows the failure
                // toast.
                if (Constants.NET_SUCCESS == response.code()) {
                    SellerUnPayDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellerUnPayDetailsActivity.this,"修改订单成功",Toast.LENGTH_SHORT).show();
                            // Swaps back to the normal panel. Only its total text is refreshed:
                            // tv_price and orderInfo keep their old values, so reopening the
                            // editor starts from the previous total.
                            ll_normal.setVisibility(View.VISIBLE);
                            ll_edit.setVisibility(View.GONE);
                            tv_total.setText(allPrice + "元");

                        }
                    });
                } else {
                    SellerUnPayDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellerUnPayDetailsActivity.this,"修改订单失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                } finally {
                    // Closes the body on both paths, so the connection is released whatever status
                    // came back.
                    response.body().close();
                }
            }
        });
    }
}
