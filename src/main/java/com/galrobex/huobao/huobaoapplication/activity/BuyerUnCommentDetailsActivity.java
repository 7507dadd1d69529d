/*
 * Shows a details screen for a finished order that the buyer has not yet commented on. The order
 * is the OrderModel.OrderInfoListBean delivered under the "orderInfo" extra. onCreate keeps it in
 * a field, initView fills the seller, product, time and message views from it, and setListener
 * registers the taps that read it again. Taps open the seller's home page or the product's service
 * page. Two comment views both open BuyerCommentActivity with the whole order, so the comment
 * screen starts from the same data shown here.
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

public class BuyerUnCommentDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back, iv_avatar, iv_icon;
    private TextView tv_nickName, tv_name, tv_city, tv_price, tv_unit, tv_quantity, tv_total,
            tv_orderNumber, tv_createTime, tv_payedTime, tv_serviceTime, tv_finishTime,
            tv_buyer_message, tv_comment, tv_comment_b;
    private RelativeLayout rl_seller, rl_order_details, rl_buyer_leave_words;
    private View block_grey;

    /**
     * Filled once in onCreate; all display code and every forwarding listener share this one
     * reference.
     */
    private OrderModel.OrderInfoListBean orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_un_comment_details);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // getExtras is null when the launching intent has no extras, so a missing "orderInfo"
        // fails on the following line.
        Bundle bundle = getIntent().getExtras();
        orderInfo = (OrderModel.OrderInfoListBean) bundle.getSerializable("orderInfo");

        // The listeners are attached to fields that initView assigns, so initView must run before
        // setListener.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes just this activity, returning to the previous screen.
                BuyerUnCommentDetailsActivity.this.finish();
            }
        });
        rl_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                // Only the seller's userId is forwarded to the home-page screen.
                intent.putExtra("userId", orderInfo.getSeller().getUserId());
                startActivity(intent);
            }
        });
        rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Three string extras go to the service page: "from" as "OrderDetails", the seller
                // userId and the productId.
                bundle.putString("from", "OrderDetails");
                bundle.putString("userId", orderInfo.getSeller().getUserId());
                bundle.putString("productId", orderInfo.getProductInfo().getProductId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tv_comment and tv_comment_b open the comment screen in the same way with the
                // same order; an edit to one listener belongs in the other too.
                Intent intent = new Intent(BuyerUnCommentDetailsActivity.this, BuyerCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_comment_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyerUnCommentDetailsActivity.this, BuyerCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Every view is looked up before any is filled, since the fill steps below write into these
     * fields; the getter chains assume the seller and product info exist.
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
        tv_finishTime = (TextView) findViewById(R.id.tv_finishTime);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment_b = (TextView) findViewById(R.id.tv_comment_b);
        rl_buyer_leave_words = (RelativeLayout) findViewById(R.id.rl_buyer_leave_words);
        block_grey = findViewById(R.id.block_grey);

        // Builds the avatar URL from a fixed host prefix plus the order's stored path, showing
        // jzsb_home_l while loading or on failure.
        Picasso.with(BuyerUnCommentDetailsActivity.this).load("http://api.example" + orderInfo.getSeller().getAvtarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_avatar);
        tv_nickName.setText(orderInfo.getSeller().getNickName());

        // only the first of the ";"-separated product images is shown
        String imgUrls = orderInfo.getProductInfo().getImgUrl();
        // Example: "p1.jpg;p2.jpg" yields imageUrls[0] = "p1.jpg"; with no ";" the whole value is used. A
        // null imgUrl throws here.
        String[] imageUrls = imgUrls.split(";");
        Picasso.with(BuyerUnCommentDetailsActivity.this).load("http://api.example" + imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);

        tv_name.setText(orderInfo.getProductInfo().getProductName());
        tv_city.setText("服务地址：" + orderInfo.getProductInfo().getCityName());
        // Adding "" hands setText a String instead of a number, which it would otherwise try to
        // resolve as a resource id.
        tv_price.setText(orderInfo.getProductInfo().getPrice() + "");
        tv_unit.setText(orderInfo.getProductInfo().getUnits());
        tv_quantity.setText("×" + orderInfo.getProductInfo().getQuantity());
        // The total is shown with a currency suffix, and the quantity with a "×" prefix.
        tv_total.setText(orderInfo.getProductInfo().getTotal() + "元");

        tv_orderNumber.setText("订单编号：" + orderInfo.getOrderNumber());
        tv_createTime.setText("创建时间：" + DateHelper.getSDataFromLong(orderInfo.getCreateTime()));
        tv_payedTime.setText("支付时间：" + DateHelper.getSDataFromLong(orderInfo.getPayedTime()));
        // Service and finish times are formatted as they are; no row here is hidden, whatever the
        // timestamp value.
        tv_serviceTime.setText("服务时间：" + DateHelper.getSDataFromLong(orderInfo.getServiceTime()));
        tv_finishTime.setText("完成时间：" + DateHelper.getSDataFromLong(orderInfo.getFinishTime()));

        // TextUtils.isEmpty catches both null and "", and in either case the leave-words row and
        // its grey block are hidden together.
        if (TextUtils.isEmpty(orderInfo.getMessage()) || "".equals(orderInfo.getMessage())) {
            rl_buyer_leave_words.setVisibility(View.GONE);
            block_grey.setVisibility(View.GONE);
        } else {
            tv_buyer_message.setText(orderInfo.getMessage());
        }
    }
}
