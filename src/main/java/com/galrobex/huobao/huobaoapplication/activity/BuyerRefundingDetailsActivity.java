/*
 * Shows a details screen for an order whose refund is still in progress, read from the
 * OrderModel.OrderInfoListBean passed under the "orderInfo" extra. onCreate stores that order,
 * initView binds and fills the views, and setListener attaches the taps. The listeners read the
 * same stored order. Taps lead to the seller's home page, the product's service page, or
 * BuyerRefundDetailsActivity. That last screen is reached from either of two views and receives
 * the full order under "orderInfo". There is no finish-time row, since the order has not reached
 * that stage on this screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

public class BuyerRefundingDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back, iv_avatar, iv_icon;
    private TextView tv_nickName, tv_name, tv_city, tv_price, tv_unit, tv_quantity, tv_total,
            tv_orderNumber, tv_createTime, tv_payedTime, tv_serviceTime, tv_buyer_message,
            tv_in_refund, tv_in_refund_b;
    private RelativeLayout rl_seller, rl_order_details, rl_buyer_leave_words;
    private View block_grey;

    /**
     * Assigned once from the launching intent; every fill step and every forwarding listener reads
     * this single instance.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_refunding_details);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // With no extras on the intent, getExtras returns null and the next line throws, so
        // callers must always supply "orderInfo".
        Bundle bundle = getIntent().getExtras();
        orderInfo = (OrderModel.OrderInfoListBean) bundle.getSerializable("orderInfo");

        // setListener depends on the view fields that initView assigns, so this order of calls is
        // required.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this activity is finished; the screen below it in the back stack comes
                // back.
                BuyerRefundingDetailsActivity.this.finish();
            }
        });
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                // The seller's home page is opened with just the seller's userId.
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                // ServiceDetailsActivity gets "from" = "OrderDetails" along with the seller userId
                // and productId, all as strings in one Bundle.
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_in_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both refund views, tv_in_refund and tv_in_refund_b, forward the same order to
                // the refund details screen; keep the two listeners in step.
                Intent intent = new Intent(BuyerRefundingDetailsActivity.this, BuyerRefundDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_in_refund_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyerRefundingDetailsActivity.this, BuyerRefundDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * All findViewById calls come before any fill, because the fills write into these fields; the
     * later chains assume the seller and product info are non-null.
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
        tv_in_refund = (TextView) findViewById(R.id.tv_in_refund);
        tv_in_refund_b = (TextView) findViewById(R.id.tv_in_refund_b);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // The avatar loads from the fixed host prefix plus the stored path, and jzsb_home_l
        // doubles as both placeholder and error image.
        Picasso.with(BuyerRefundingDetailsActivity.this).load("http://api.example" + orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());

        // only the first of the ";"-separated product images is shown
        String imgUrls = orderInfo.getProductInfo().getImgUrl();
        // Only imageUrls[0] is used: "x.png;y.png" loads "x.png", and a string with no ";" is taken
        // whole. A null imgUrl throws here.
        String[] imageUrls = imgUrls.split(";");
        Picasso.with(BuyerRefundingDetailsActivity.this).load("http://api.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);

        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // The empty-string append turns the price into text, so setText does not take it as a
        // resource id.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        // Only the total carries the currency suffix; quantity gets a "×" prefix.
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");

        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        // Create and paid times are always formatted through DateHelper.getSDataFromLong, even
        // when zero.
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        // A service time of 0 means it was never set, so the row is hidden instead of formatted.
        if (orderInfo.getServiceTime() == 0) {
            tv_serviceTime.setVisibility(View.GONE);
        } else {
            tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        }
        // A null or empty message hides both the leave-words row and the grey separator, and the
        // message TextView is left unfilled.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }
}
