/*
 * Feeds a ListView with a buyer's orders, choosing one of seven row layouts from each order's
 * status string and filling it from an OrderModel.OrderInfoListBean. The owner passes the list
 * through updateData, and the ListView then drives getCount, getItemViewType and getView. Row taps
 * and buttons either open another screen with the order attached, or send an authenticated POST
 * for cancel, refund or finish. After a successful POST the adapter does not change its list; it
 * calls the owner's RefreshUICallBack, which is expected to reload and call updateData again. The
 * list reference is shared by rendering and by click listeners, which read it when clicked.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.BuyerApplyRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerOrderFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundingDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnCommentDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnConfirmDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnPayDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.MoneyToActivity;
import com.galrobex.huobao.huobaoapplication.activity.OrderPayActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Rows are recycled per view type, so each type has its own holder class, and a recycled row is
 * only ever cast back to the holder of its own layout.
 */
public class BuyerAllOrderAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load images, read preferences, build dialogs and start activities.
     * AlertDialog.Builder and startActivity without FLAG_ACTIVITY_NEW_TASK both need an Activity
     * context, so the owner should pass its Activity.
     */
    private Context context;
    /**
     * Called only after a POST returns Constants.NET_SUCCESS. It is never called on failure or on
     * any other status code.
     */
    private YYUtils.RefreshUICallBack callBack;


    /**
     * The caller's own list object, not a copy. It stays null until updateData is first called.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;

    /**
     * Row kinds for getItemViewType. Each maps to one order status and one layout, and all lie in
     * 1..7, below the count of 8 that getViewTypeCount reports.
     */
    private final int TYPE_1 = 1;
    private final int TYPE_2 = 2;
    private final int TYPE_3 = 3;
    private final int TYPE_4 = 4;
    private final int TYPE_5 = 5;
    private final int TYPE_6 = 6;
    private final int TYPE_7 = 7;

    /**
     * Leaves orderInfoList null, so the ListView shows no rows (getCount returns 0) until
     * updateData supplies a list.
     */
    public BuyerAllOrderAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Replaces the list reference and asks the ListView to query getCount and getView again.
     * Listeners already bound to visible rows read this new list at the same index the next time
     * they are clicked.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty. Because of this guard, the other methods that index
        // orderInfoList are reached only after updateData has set a list.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the status string in a fixed order. For example, "SELLER_CONFIRMED" gives
        // TYPE_4 and "REFUND_CLOSED" gives TYPE_7. A null status fails every equals, and any
        // unlisted status falls through to TYPE_2, so those orders share the cancelled-order
        // layout and its details screen.
        return "BUYER_CREATE".equals(orderInfoList.get(position).getStatus()) ? TYPE_1 : "BUYER_CANCELED".equals(orderInfoList.get(position)
            .getStatus()) ? TYPE_2 : "BUYER_PAYED".equals(orderInfoList.get(position).getStatus()) ? TYPE_3 : "SELLER_CONFIRMED".equals(orderInfoList.get
            (position).getStatus()) ? TYPE_4 : "BUYER_FINISHED".equals(orderInfoList.get(position).getStatus()) ? TYPE_5 : "BUYER_APPLY_REFUND".equals(orderInfoList.get
            (position).getStatus()) ? TYPE_6 : "REFUND_CLOSED".equals(orderInfoList.get(position).getStatus()) ? TYPE_7 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires every type from getItemViewType to lie in 0..count-1. The largest
        // type, 7, stays below 8, so a new status needs both a new type constant and a larger
        // count here.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list, like the
        // list's own get.
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData calls when
        // orders are inserted or reordered.
        return position;
    }

    /**
     * Works in three passes: find the view type, get a holder (inflating a new row or reusing the
     * tag of a recycled one), then fill the texts and image and set fresh click listeners for this
     * position. The method returns the same row view it filled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is assigned; the other six stay null and
        // are never read in the binding switch.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        ViewHolder6 holder6 = null;
        ViewHolder7 holder7 = null;

        // Computed once and used by all three switches, so inflation, tag lookup and binding
        // always agree on which holder is live.
        int type = getItemViewType(position);

        // A null convertView means the ListView has no scrapped row of this type, so the layout is
        // inflated and its child views are looked up once.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    // With a null parent the XML root's layout_* attributes are not applied, and
                    // the ListView gives the row its default layout params.
                    convertView = View.inflate(context, R.layout.buyer_unpay_item, null);
                    holder1 = new ViewHolder1();
                    holder1.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder1.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder1.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder1.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder1.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder1.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder1.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
                    holder1.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
                    holder1.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);

                    // The tag is the only link from a recycled row back to its holder; the else
                    // branch below depends on it.
                    convertView.setTag(holder1);
                    // Scaling is applied at inflation only. A recycled row keeps the sizes it got
                    // here.
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    // This layout also serves every status that getItemViewType does not
                    // recognise.
                    convertView = View.inflate(context, R.layout.buyer_order_close, null);
                    holder2 = new ViewHolder2();
                    holder2.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder2.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder2.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder2.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder2.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder2.tv_total = (TextView) convertView.findViewById(R.id.tv_total);

                    convertView.setTag(holder2);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_3:
                    convertView = View.inflate(context, R.layout.buyer_unservice_item, null);
                    holder3 = new ViewHolder3();
                    holder3.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder3.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder3.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder3.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder3.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder3.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder3.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder3.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder3.tv_refund = (TextView) convertView.findViewById(R.id.tv_refund);
                    holder3.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);

                    convertView.setTag(holder3);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_4:
                    convertView = View.inflate(context, R.layout.buyer_unconfirm_item, null);
                    holder4 = new ViewHolder4();
                    holder4.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder4.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder4.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder4.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder4.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder4.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder4.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder4.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder4.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder4.tv_finish_confirm = (TextView) convertView.findViewById(R.id.tv_finish_confirm);
                    holder4.tv_refund = (TextView) convertView.findViewById(R.id.tv_refund);

                    convertView.setTag(holder4);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_5:
                    convertView = View.inflate(context, R.layout.buyer_uncomment_item, null);
                    holder5 = new ViewHolder5();
                    holder5.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder5.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder5.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder5.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder5.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder5.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder5.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder5.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder5.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder5.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                    convertView.setTag(holder5);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_6:
                    // The refund-in-progress layout has a separate refund amount text and a button
                    // that opens the refund details.
                    convertView = View.inflate(context, R.layout.buyer_in_refund_item, null);
                    holder6 = new ViewHolder6();
                    holder6.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder6.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder6.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder6.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder6.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder6.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder6.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder6.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder6.tv_total_refund = (TextView) convertView.findViewById(R.id.tv_total_refund);
                    holder6.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder6.tv_in_refund = (TextView) convertView.findViewById(R.id.tv_in_refund);
                    holder6.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);

                    convertView.setTag(holder6);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_7:
                    convertView = View.inflate(context, R.layout.buyer_after_refund_item, null);
                    holder7 = new ViewHolder7();
                    holder7.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder7.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder7.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder7.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder7.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder7.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder7.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder7.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder7.tv_total_refund = (TextView) convertView.findViewById(R.id.tv_total_refund);
                    holder7.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder7.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

                    convertView.setTag(holder7);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else {
            // The ListView hands back only rows scrapped under the same view type, so the tag is
            // always the holder class that matches this type.
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE_3:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TYPE_4:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
                case TYPE_5:
                    holder5 = (ViewHolder5) convertView.getTag();
                    break;
                case TYPE_6:
                    holder6 = (ViewHolder6) convertView.getTag();
                    break;
                case TYPE_7:
                    holder7 = (ViewHolder7) convertView.getTag();
                    break;
            }
        }

        // Listeners are set again on every bind because a recycled row may previously have shown a
        // different order. Each listener captures the final position and looks the order up in
        // orderInfoList when clicked, not at bind time.
        switch (type) {

            //订单未支付
            case TYPE_1:
                // Only the first entry of the ';'-separated image list is shown. For example,
                // "a.jpg;b.jpg" gives "a.jpg", and a value with no ';' is used whole. A null image
                // string would throw here.
                String[] imageUrls1 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                // The relative path is appended to the fixed host prefix. The same drawable is
                // shown while loading and on error, and Picasso replaces any earlier request for
                // the same ImageView, which suits recycled rows.
                Picasso.with(context).load("http://shop.example" + imageUrls1[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder1
                    .iv_icon);
                holder1.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder1.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder1.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                // Price and units are joined with no separator. For example, a price of 50 and
                // units "h" display as "50h".
                holder1.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                // The quantity is prefixed with a multiplication sign. For example, 3 shows as
                // "×3".
                holder1.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                // Wrapped in the currency sign and "元". For example, a total of 120 shows as
                // "￥120元".
                holder1.tv_total.setText("￥" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                // Tapping the row body opens the unpaid-order details screen with the whole order
                // serialised under the key "orderInfo".
                holder1.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerUnPayDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder1.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payment screen gets only the order id and the total as a String, not
                        // the whole order.
                        Intent intent = new Intent(context, OrderPayActivity.class);
                        intent.putExtra("orderId", orderInfoList.get(position).getOrderId());
                        intent.putExtra("total", String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()));
                        context.startActivity(intent);
                    }
                });
                holder1.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels straight away with no confirmation dialog. The row changes only
                        // after the owner refreshes in response to refreshUi.
                        cancelOrder(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getOrderId());
                    }
                });
                holder1.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the seller's nickname keyed by the seller's user id in
                        // "ChatUserInfo". An existing entry for the same id is overwritten with
                        // the current nickname.
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getSeller().getNickName());
                        // commit writes synchronously, so the entry is saved before ChatActivity
                        // is started below.
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        // The chat screen receives only the seller's user id; the nickname travels
                        // through the preferences written above.
                        intent.putExtra("userId", orderInfoList.get(position).getSeller().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;

            //订单已取消
            case TYPE_2:
                // Cancelled and unrecognised orders have no action buttons. The only listener is
                // the row tap.
                String[] imageUrls2 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls2[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder2
                    .iv_icon);
                holder2.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder2.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder2.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder2.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position).getProductInfo().getUnits()));
                holder2.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                holder2.tv_total.setText("￥" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder2.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The closed-order details screen gets the serialised order under the same
                        // "orderInfo" key that every details screen uses.
                        Intent intent = new Intent(context, BuyerOrderFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;

            //订单待服务
            case TYPE_3:
                String[] imageUrls3 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls3[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder3
                    .iv_icon);
                holder3.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder3.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder3.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder3.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                holder3.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                holder3.tv_total.setText("￥" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder3.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerUnServiceDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // A refund from the awaiting-service state is sent directly after confirmation,
                // whereas TYPE_4 opens an application screen instead.
                holder3.tv_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog asks "你确定要退款吗？" ("Are you sure you want a refund?"). Only the
                        // "确定" (confirm) button sends the request, and "返回" (back) just dismisses
                        // the dialog, which AlertDialog does after any button press.
                        new AlertDialog.Builder(context).setTitle("系统提示").setMessage("你确定要退款吗？").setPositiveButton("确定", new DialogInterface
                            .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order is read again when the button is clicked, so if the
                                // list was replaced while the dialog was open, the request uses
                                // the order now at this position.
                                buyerRefund(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getOrderId());
                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                // Same contact flow as the unpaid row: record the seller nickname, then open chat
                // with the seller id.
                holder3.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getSeller().getNickName());
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getSeller().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;

            //订单待确认
            case TYPE_4:
                String[] imageUrls4 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls4[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder4
                    .iv_icon);
                holder4.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder4.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder4.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder4.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                holder4.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                holder4.tv_total.setText("￥" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder4.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the awaiting-confirmation details screen with the whole order.
                        Intent intent = new Intent(context, BuyerUnConfirmDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // Marking the service finished needs a confirmation. After a successful POST,
                // buyerFinish asks the owner to refresh the list.
                holder4.tv_finish_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same support AlertDialog class as the refund dialog, written
                        // fully qualified.
                        new android.support.v7.app.AlertDialog.Builder(context)
                            .setMessage("是否确认完成？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buyerFinish(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getOrderId());
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    }
                });
                // From this state a refund goes through BuyerApplyRefundActivity with the whole
                // order, and no request is sent from the adapter.
                holder4.tv_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerApplyRefundActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;

            //订单待评论
            case TYPE_5:
                String[] imageUrls5 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls5[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder5
                    .iv_icon);
                holder5.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder5.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                // The service city is not written for this row type; price, quantity and total
                // follow the same formats as the other rows.
                holder5.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                holder5.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                holder5.tv_total.setText("￥" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder5.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerUnCommentDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // The comment button opens the comment screen with the order, separate from the
                // row tap that opens the details.
                holder5.tv_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerCommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;

            //退款处理中
            case TYPE_6:
                String[] imageUrls6 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls6[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder6
                    .iv_icon);
                holder6.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder6.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder6.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder6.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                holder6.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                // Refund rows label the amount "交易金额" (transaction amount) instead of using the
                // currency sign.
                holder6.tv_total.setText("交易金额" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                // The refund line is built from the same getTotal value as the transaction line,
                // labelled "退款金额" (refund amount).
                holder6.tv_total_refund.setText("退款金额" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder6.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tap opens BuyerRefundingDetailsActivity, while the tv_in_refund
                        // button below opens BuyerRefundDetailsActivity. Both get the same
                        // serialised order.
                        Intent intent = new Intent(context, BuyerRefundingDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder6.tv_in_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuyerRefundDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder6.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getSeller().getNickName());
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getSeller().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;

            //退款已完成
            case TYPE_7:
                String[] imageUrls7 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls7[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder7
                    .iv_icon);
                holder7.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder7.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder7.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder7.tv_price_util.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()) + String.valueOf(orderInfoList.get(position)
                    .getProductInfo().getUnits()));
                holder7.tv_quantity.setText("×" + String.valueOf(orderInfoList.get(position).getProductInfo().getQuantity()));
                holder7.tv_total.setText("交易金额" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder7.tv_total_refund.setText("退款金额" + String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()) + "元");
                holder7.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tap opens the finished-refund details; the tv_money button opens
                        // MoneyToActivity with the same order.
                        Intent intent = new Intent(context, BuyerRefundFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder7.tv_money.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MoneyToActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
        }

        // convertView is never null here, because each type from 1 to 7 either inflates a row or
        // reuses one.
        return convertView;
    }

    /**
     * Posts an empty form to the cancel endpoint, with the user id in the first format slot and
     * the order id in the second. The adapter never edits its list; the row changes only if the
     * owner reacts to refreshUi by calling updateData.
     */
    private void cancelOrder(String user_id, String order_id) {

        // The bearer token comes from the "loginUser" preferences on every call, so a token saved
        // after login is picked up without rebuilding the adapter.
        final SharedPreferences preferences = context.getSharedPreferences("loginUser", context.MODE_PRIVATE);
        String token = preferences.getString("token", "");

        // The endpoint is addressed entirely by its path; the POST carries an empty form body.
        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + token)
            .url(String.format("https://shop.example/api/user/%s/cancel/order/%s", user_id, order_id))
            .post(requestBodyPost)
            .build();
        // A new client is created for every request, so no connection pool or configuration is
        // shared with other requests in this adapter.
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so the click
        // handler never blocks the UI thread.
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is read from the response line, so it is still available after
                // the body is closed. Closing first releases the connection whatever the code is.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    // Called on the OkHttp worker thread, not on the main thread.
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Same request flow as cancelOrder, but with the refund path. It is reached only through the
     * confirmed dialog on awaiting-service rows.
     */
    private void buyerRefund(String user_id, String order_id) {
        final SharedPreferences preferences = context.getSharedPreferences("loginUser", context.MODE_PRIVATE);
        String token = preferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + token)
            .url(String.format("https://shop.example/api/user/%s/refund/order/%s", user_id, order_id))
            .post(requestBodyPost)
            .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Same request flow as cancelOrder, with the finish path, which has no "order" segment before
     * the order id. It is reached from the confirmation dialog on awaiting-confirmation rows.
     */
    private void buyerFinish(String user_id, String order_id) {
        final SharedPreferences preferences = context.getSharedPreferences("loginUser", context.MODE_PRIVATE);
        String token = preferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + token)
            .url(String.format("https://shop.example/api/user/%s/finish/%s", user_id, order_id))
            .post(requestBodyPost)
            .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Same request flow as cancelOrder, but under the orders path with the user id in the first
     * slot and the order id in the second. No listener in this adapter calls it.
     */
    private void buyerExtend(String user_id, String order_id) {
        final SharedPreferences preferences = context.getSharedPreferences("loginUser", context.MODE_PRIVATE);
        String token = preferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + token)
            .url(String.format("https://shop.example/api/orders/%s/buyer/extend/%s", user_id, order_id))
            .post(requestBodyPost)
            .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Views of the unpaid-order row. It adds the pay, cancel and contact buttons to the fields
     * that every row type shares.
     */
    static class ViewHolder1 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_pay, tv_cancel, tv_contact;
    }

    /**
     * Views of the cancelled-order row, also used for unknown statuses. It has only the shared
     * fields, with no buttons.
     */
    static class ViewHolder2 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total;
    }

    /**
     * Views of the awaiting-service row, with refund and contact buttons.
     */
    static class ViewHolder3 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_refund, tv_contact;
    }

    /**
     * Views of the awaiting-confirmation row, with finish-confirm and refund-application buttons.
     */
    static class ViewHolder4 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_finish_confirm, tv_refund;
    }

    /**
     * Views of the awaiting-comment row, with a comment button.
     */
    static class ViewHolder5 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_comment;
    }

    /**
     * Views of the refund-in-progress row. It adds a refund amount line, a refund details button
     * and a contact button.
     */
    static class ViewHolder6 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_total_refund, tv_in_refund, tv_contact;
    }

    /**
     * Views of the refund-closed row. It adds a refund amount line and the button that opens
     * MoneyToActivity.
     */
    static class ViewHolder7 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_total_refund, tv_money;
    }
}
