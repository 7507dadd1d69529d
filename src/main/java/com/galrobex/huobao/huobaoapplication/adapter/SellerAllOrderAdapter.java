/*
 * Binds a seller's order list to list rows whose layout depends on each order's status string:
 * seven statuses, plus one in-place price-editing state, map onto eight view types and eight
 * holder classes. getItemViewType picks the type, and getView inflates or reuses the matching
 * layout, fills it from the order and wires clicks that open a detail screen, a chat, a comment
 * screen or a network action. At most one row at a time is in price-edit mode; editStylePosition
 * tracks it, and updateData resets it. The three POST helpers send the seller's action with a
 * stored login token and, on a success code, ask the owner to reload through the
 * RefreshUICallBack. allPrice carries the edited total from the row's text watcher to the submit
 * click.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerInServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerOrderFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundingDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerUnCommentDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerUnPayDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerUnServiceDetailsActivity;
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
 * A ListView adapter whose rows are plain views, so each row's behaviour depends on
 * getItemViewType and getView staying in step. Every view type returned by the first must have a
 * matching inflate branch, reuse branch and bind branch in the second.
 */
public class SellerAllOrderAdapter extends BaseAdapter {

    /**
     * Holds the list given to updateData, not a copy, so changes the caller makes to it show only
     * after the next notifyDataSetChanged. While it is null, getCount reports zero rows.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    /**
     * View-type values for the status branches. They start at 1, not 0, so getViewTypeCount must
     * return a number larger than the highest value, 8, because ListView expects every type to lie
     * in 0 to count minus 1.
     */
    private final int TYPE_1 = 1;
    private final int TYPE_2 = 2;
    private final int TYPE_3 = 3;
    private final int TYPE_4 = 4;
    private final int TYPE_5 = 5;
    private final int TYPE_6 = 6;
    private final int TYPE_7 = 7;
    /**
     * Type 8 is not a server status: it is chosen for a BUYER_CREATE row only while that row's
     * position equals editStylePosition. That gives the row the editable-price layout instead of
     * the type 1 layout.
     */
    private final int TYPE_8 = 8;


    /**
     * Used to inflate layouts, load images, read shared preferences, build dialogs and start every
     * activity opened from a row.
     */
    private Context context;
    /**
     * Shared by three pieces of code. The change-order click seeds it with the current total, the
     * price watcher recomputes it on every edit, and the submit click checks it and sends it.
     * Because there is one field for the whole adapter, it relies on only one row being in edit
     * mode.
     */
    private double allPrice;
    /**
     * Copied from the order when the edit row is bound and later sent unchanged with the new
     * total. Like allPrice, it refers to whichever edit row was bound last.
     */
    private int estimateFinishDays;
    /**
     * Position of the row currently shown in price-edit layout, or -1 when none is. The
     * change-order click only acts while it is -1, which is what keeps edit mode to a single row.
     */
    private int editStylePosition = -1;
    /**
     * Called after a successful confirm, cancel or price update so the owner can reload the list.
     * It may be called on the HTTP client's background thread, because it is invoked straight from
     * onResponse.
     */
    private YYUtils.RefreshUICallBack callBack;

    /**
     * The adapter starts empty: orderInfoList stays null until updateData is called, so getCount
     * returns 0 until then.
     */
    public SellerAllOrderAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        editStylePosition = -1;
    }


    /**
     * Replaces the whole list and leaves edit mode, because the old editStylePosition would
     * otherwise point at an unrelated order in the new list. notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        this.orderInfoList = orderInfoList;
        editStylePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty one.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each status is compared with the constant on the left, so a null status simply matches
        // nothing and falls through to the final else.
        if ("BUYER_CREATE".equals(orderInfoList.get(position).getStatus())) {
            // Only the row being edited switches to type 8. For example, if row 3 has status
            // BUYER_CREATE and editStylePosition is 3, this returns 8, while rows 1 and 5 with the
            // same status return 1.
            if (position == editStylePosition) {
                return TYPE_8;
            } else {
                return TYPE_1;
            }
        } else if ("BUYER_CANCELED".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_2;

        } else if ("BUYER_PAYED".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_3;

        } else if ("SELLER_CONFIRMED".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_4;

        } else if ("BUYER_FINISHED".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_5;

        } else if ("BUYER_APPLY_REFUND".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_6;

        } else if ("REFUND_CLOSED".equals(orderInfoList.get(position).getStatus())) {
            return TYPE_7;

        } else {
            // Any status not listed above, including null, gets the same closed-order layout as
            // BUYER_CANCELED.
            return TYPE_2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Nine slots cover the values 0 to 8. Slot 0 is never used because no branch returns 0.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Returns the live element at that position, with no bounds check beyond the List's own.
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is assigned below; the other seven stay
        // null for the whole call.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        ViewHolder6 holder6 = null;
        ViewHolder7 holder7 = null;
        ViewHolder8 holder8 = null;
        // The type is computed once, and the same value selects the inflate or reuse branch and
        // then the bind branch. All three switches must therefore cover the same cases.
        final int type = getItemViewType(position);
        // A new view is inflated only when ListView has no recycled view for this type. Otherwise
        // the holder stored in the view's tag is reused, which saves repeating the findViewById
        // lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    // Inflating with a null parent means the layout params of the layout's root
                    // are not applied from a parent. AutoUtils.autoSize is then called on the
                    // finished view to scale its dimensions.
                    convertView = View.inflate(context, R.layout.seller_unpay_item, null);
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
                    holder1.tv_change_order = (TextView) convertView.findViewById(R.id.tv_change_order);
                    holder1.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(holder1);
                    // The holder is stored in the tag before scaling, so the reuse branch can read
                    // it back whenever ListView recycles this view for the same type.
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    convertView = View.inflate(context, R.layout.seller_order_close, null);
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
                    convertView = View.inflate(context, R.layout.seller_unservice_item, null);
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
                    holder3.tv_confirm_order = (TextView) convertView.findViewById(R.id.tv_confirm_order);
                    holder3.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
                    convertView.setTag(holder3);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_4:
                    convertView = View.inflate(context, R.layout.seller_inservice_item, null);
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
                    holder4.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(holder4);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_5:
                    convertView = View.inflate(context, R.layout.seller_uncomment_item, null);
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
                    holder5.tv_commment = (TextView) convertView.findViewById(R.id.tv_commment);
                    convertView.setTag(holder5);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_6:
                    convertView = View.inflate(context, R.layout.seller_in_refund_item, null);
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
                    convertView = View.inflate(context, R.layout.seller_after_refund_item, null);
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
                    holder7.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(holder7);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_8:
                    // The edit layout has an EditText for the new unit price and a units-only
                    // label, tv_util, in place of the price-and-units label used by the other
                    // types.
                    convertView = View.inflate(context, R.layout.seller_update_order, null);
                    holder8 = new ViewHolder8();
                    holder8.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder8.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder8.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder8.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder8.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder8.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder8.tv_util = (TextView) convertView.findViewById(R.id.tv_util);
                    holder8.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder8.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder8.et_new_price = (EditText) convertView.findViewById(R.id.et_new_price);
                    holder8.tv_update_order = (TextView) convertView.findViewById(R.id.tv_update_order);
                    convertView.setTag(holder8);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else {
            // ListView only recycles views within the same type, so the cast below matches the
            // holder that was stored for that type.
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
                case TYPE_8:
                    holder8 = (ViewHolder8) convertView.getTag();
                    break;
            }
        }
        // Every case binds its data and re-attaches its click listeners on each call. Listeners
        // are replaced rather than added, so a recycled view always acts on the position it is
        // bound to now.
        switch (type) {
            case TYPE_1:
                // The image field may hold several paths joined by semicolons. Only the first is
                // shown, prefixed with a fixed host.
                String[] imageUrls1 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                // Picasso shows the placeholder while loading and the same drawable if loading
                // fails. Calling into() on a recycled ImageView replaces any earlier request for
                // it.
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls1[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder1.iv_icon);
                holder1.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder1.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder1.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                // Price and units are joined with no separator. For example, a price of 50 and
                // units of "/hour" would give "50/hour".
                holder1.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder1.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder1.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                // Each detail screen gets the whole order as a Serializable extra under the key
                // orderInfo. The row type decides which activity class opens.
                holder1.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerUnPayDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // Entering edit mode. The order's current total is saved first, so submitting
                // without any change sends that same total. notifyDataSetChanged then rebinds this
                // position as type 8.
                holder1.tv_change_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While another row is already being edited, this click does nothing. The
                        // other row has to be submitted, or the list replaced, first.
                        if (editStylePosition == -1) {
                            allPrice = orderInfoList.get(position).getProductInfo().getTotal();
                            editStylePosition = position;
                            notifyDataSetChanged();
                        }

                    }
                });

                holder1.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the buyer's nickname keyed by the buyer's user id in a preferences
                        // file before the chat screen opens. The chat activity receives only the
                        // user id.
                        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                "ChatUserInfo", Context.MODE_PRIVATE);
                        //实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        // commit writes synchronously, so the entry is stored before startActivity
                        // runs.
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });

                break;
            case TYPE_2:
                String[] imageUrls2 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls2[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder2.iv_icon);
                holder2.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder2.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder2.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder2.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder2.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder2.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder2.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerOrderFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_3:
                String[] imageUrls3 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls3[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder3.iv_icon);
                holder3.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder3.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder3.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder3.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder3.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder3.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder3.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerUnServiceDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // Confirming an unserved paid order asks for confirmation first. Only the positive
                // button sends the request, and dismissing the dialog sends nothing.
                holder3.tv_confirm_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage("请在确认后尽快完成服务")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The order's seller id and order id are read when the
                                        // dialog button is pressed, not when the row was bound.
                                        sellerConfirmOrder(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getOrderId());
                                    }
                                }).show();
                    }
                });

                // Cancelling also goes through a dialog. The negative button has an empty handler,
                // so pressing it only closes the dialog.
                holder3.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage("是否取消该服务订单？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sellerCancelOrder(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getOrderId());
                                    }
                                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            // The dialog closes itself after any button press, so this handler
                            // needs no code to close it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });
                break;
            case TYPE_4:
                String[] imageUrls4 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls4[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder4.iv_icon);
                holder4.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder4.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder4.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder4.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder4.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder4.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder4.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerInServiceDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder4.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                "ChatUserInfo", Context.MODE_PRIVATE);
                        //实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_5:
                String[] imageUrls5 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls5[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder5.iv_icon);
                holder5.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder5.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder5.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder5.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder5.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder5.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder5.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerUnCommentDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder5.tv_commment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerCommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;

            case TYPE_6:
                String[] imageUrls6 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls6[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder6.iv_icon);
                holder6.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder6.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder6.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder6.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder6.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                // The refund rows show both the transaction amount and the refund amount, and both
                // are taken from the same total field.
                holder6.tv_total.setText("交易金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                holder6.tv_total_refund.setText("退款金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder6.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerRefundingDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // The refund button and the row itself both pass the order, but to different
                // activities.
                holder6.tv_in_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerRefundDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder6.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                "ChatUserInfo", Context.MODE_PRIVATE);
                        //实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_7:
                String[] imageUrls7 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls7[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder7.iv_icon);
                holder7.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder7.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder7.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder7.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder7.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder7.tv_total.setText("交易金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                holder7.tv_total_refund.setText("退款金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                holder7.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SellerRefundFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder7.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                "ChatUserInfo", Context.MODE_PRIVATE);
                        //实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        editor.commit();

                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;

            case TYPE_8:
                // A final copy of the holder, so the anonymous TextWatcher below can refer to it.
                final ViewHolder8 finalHolder = holder8;

                String[] imageUrls8 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example" + imageUrls8[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder8.iv_icon);
                holder8.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder8.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder8.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                // Stored in the shared field rather than in the holder. The submit click sends
                // whatever this was for the last bound edit row.
                estimateFinishDays = orderInfoList.get(position).getEstimateFinishDays();
                // Only the units are shown here, because the unit price itself is in the EditText
                // below.
                holder8.tv_util.setText(orderInfoList.get(position).getProductInfo().getUnits());
                holder8.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder8.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                // The old watcher is removed before setText. Otherwise setting the text would run
                // a watcher built for an earlier binding, which could point at another position
                // and overwrite allPrice and tv_total with that row's numbers.
                if (holder8.priceWatcher != null) {
                    holder8.et_new_price.removeTextChangedListener(holder8.priceWatcher);
                }
                // Pre-fills the field with the current unit price. No watcher is attached at this
                // point, so tv_total keeps the server total until the user edits the price.
                holder8.et_new_price.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()));

                //报价小数点后面保留两位
                holder8.priceWatcher = new TextWatcher() {

                    // Corrects the text as it is typed. Each setText call here runs this watcher
                    // again with the corrected text, and the recursion stops once the text passes
                    // all the checks.
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (s.toString().contains(".")) {
                            // Counts the digits after the first dot and keeps at most two. For
                            // example, "12.345" has its dot at index 2 and length 6, and 6 - 1 - 2
                            // = 3, which is more than 2, so the text becomes subSequence(0, 5),
                            // which is "12.34". The cursor is then moved to the end.
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 3);
                                finalHolder.et_new_price.setText(s);
                                finalHolder.et_new_price.setSelection(s.length());
                            }
                        }
                        // A lone dot becomes "0." with the cursor after the dot, at index 2, so
                        // typing continues as a decimal.
                        if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            finalHolder.et_new_price.setText(s);
                            finalHolder.et_new_price.setSelection(2);
                        }

                        // A leading zero may only be followed by a dot. For "05", the character at
                        // index 1 is "5", so the text is cut back to "0". For "0.5", it is left
                        // alone.
                        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                            if (!s.toString().substring(1, 2).equals(".")) {
                                finalHolder.et_new_price.setText(s.subSequence(0, 1));
                                finalHolder.et_new_price.setSelection(1);
                            }
                        } else if (finalHolder.tv_total.getText().toString().indexOf(".") >= 0 &&
                                finalHolder.et_new_price.getText().toString().indexOf(".", finalHolder.et_new_price.getText().toString().indexOf(".") + 1) > 0) {
                            // Drops the last character when the field holds a second dot, for
                            // example "1.2." becomes "1.2". This branch only runs when tv_total's
                            // text contains a dot, and the cursor is then moved to the end.
                            finalHolder.et_new_price.setText(finalHolder.et_new_price.getText().toString().substring(0, finalHolder.et_new_price.getText().toString().length() - 1));
                            finalHolder.et_new_price.setSelection(finalHolder.et_new_price.getText().toString().length());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    // Recomputes the row total after each edit and writes it to both allPrice and
                    // tv_total. The field is read again instead of using s, so any correction made
                    // in onTextChanged is already included.
                    @Override
                    public void afterTextChanged(Editable s) {
                        //动态更新
                        String tempStr = String.valueOf(finalHolder.et_new_price.getText());
                        // An empty field sets the total to zero. The submit click then refuses it
                        // with a toast.
                        if (!"".equals(tempStr)) {
                            // A negative parsed value is ignored and leaves the previous allPrice
                            // and total label in place. Text that Double.parseDouble cannot read
                            // would throw here.
                            if (Double.parseDouble(tempStr) >= 0) {
                                // The arithmetic is done in cents and rounded once. For a unit
                                // price of "12.5" and a quantity of 3: 12.5 * 100 = 1250, 1250 * 3
                                // = 3750, and Math.round gives 3750.
                                double price = Double.parseDouble(String.valueOf(finalHolder.et_new_price.getText())) * 100;
                                int tempPrice = (int) Math.round(orderInfoList.get(position).getProductInfo().getQuantity() * price);
                                // Converts back to yuan: 3750 / 100 = 37.5, shown as "￥37.5元".
                                // Rounding to whole cents before dividing keeps at most two
                                // decimals, unlike multiplying 12.5 by 3 directly in floating
                                // point for arbitrary prices.
                                allPrice = (double) tempPrice / 100;
                                finalHolder.tv_total.setText("￥" + allPrice + "元");
                            }
                        } else {
                            allPrice = 0d;
                            finalHolder.tv_total.setText("￥" + allPrice + "元");
                        }
                    }
                };
                // The new watcher is stored in the holder so the next binding of this recycled
                // view can remove it before calling setText.
                holder8.et_new_price.addTextChangedListener(holder8.priceWatcher);

                // Submitting leaves edit mode first, whether or not the request is sent, so the
                // row goes back to the type 1 layout on the next rebind.
                holder8.tv_update_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editStylePosition = -1;
                        notifyDataSetChanged();
                        // A total of zero, or one still zero after an empty field, is rejected
                        // with a toast and no request.
                        if (allPrice <= 0d) {
                            Toast.makeText(context, "价格不能小于0.01", Toast.LENGTH_SHORT).show();
                        } else {
                            // The total is sent as String.valueOf of the double, for example
                            // "37.5", along with the estimate days captured when the row was
                            // bound.
                            updateOrder(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getOrderId(), String.valueOf(allPrice), String.valueOf(estimateFinishDays));
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holder for the unpaid layout, type 1, with the change-order and contact buttons.
     */
    static class ViewHolder1 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
        TextView tv_change_order;
        TextView tv_contact;
    }

    /**
     * Holder for the closed layout, type 2, used for cancelled and unrecognised statuses. It has
     * no action buttons, only the details click.
     */
    static class ViewHolder2 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
    }

    /**
     * Holder for the paid-but-unserved layout, type 3, with the confirm and cancel buttons.
     */
    static class ViewHolder3 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
        TextView tv_confirm_order;
        TextView tv_cancel;
    }

    /**
     * Holder for the in-service layout, type 4, with the contact button.
     */
    static class ViewHolder4 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
        TextView tv_contact;
    }

    /**
     * Holder for the buyer-finished layout, type 5. tv_commment opens the comment screen.
     */
    static class ViewHolder5 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
        TextView tv_commment;
    }

    /**
     * Holder for the refund-requested layout, type 6, which adds a refund amount label and a
     * refund-details button.
     */
    static class ViewHolder6 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total_refund;
        TextView tv_total;
        TextView tv_in_refund;
        TextView tv_contact;
    }

    /**
     * Holder for the refund-closed layout, type 7, with a refund amount label and a contact button
     * but no refund-details button.
     */
    static class ViewHolder7 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total_refund;
        TextView tv_total;
        TextView tv_contact;
    }

    /**
     * Holder for the price-edit layout, type 8. Besides its views, it keeps the TextWatcher
     * currently attached to et_new_price.
     */
    static class ViewHolder8 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_util;
        TextView tv_quantity;
        TextView tv_total;
        EditText et_new_price;
        /**
         * Null until the first type 8 binding of this view. After that, it always holds the
         * watcher most recently added to et_new_price.
         */
        TextWatcher priceWatcher;
        TextView tv_update_order;
    }

    /**
     * Sends the seller's rejection of an order as an authorised POST with an empty form body. On a
     * success code it asks the owner to refresh the list.
     */
    private void sellerCancelOrder(String user_id, String order_id) {

        // The token comes from the login preferences. If none is stored, the default is used and
        // the request still goes out.
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        // The user id and order id are placed into the path with String.format, without encoding.
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/reject/%s", user_id, order_id))
                .post(requestBodyPost)
                .build();

        // A new client is created for each call, so nothing is shared between requests.
        OkHttpClient client = new OkHttpClient();

        // enqueue runs the request off the calling thread, and the callbacks run on one of
        // OkHttp's background threads, not the UI thread.
        client.newCall(requestPost).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so closing the response first still leaves the status
                // code available for the check below.
                response.close();
                // Only a status equal to Constants.NET_SUCCESS triggers a refresh. Any other code
                // is ignored in the same way as a failure.
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Same request pattern as sellerCancelOrder, but posts to the confirm path, and the list
     * refreshes only on a success code.
     */
    private void sellerConfirmOrder(String user_id, String order_id) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/confirm/%s", user_id, order_id))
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

    //单位是元
    private void updateOrder(String user_id, String order_id, String total, String estimateFinishTime) {

        // The token is read in the same way as in the other two helpers, so all three requests
        // carry the same Authorization header.
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        // The new total and estimate are sent as query parameters on the URL, while the form body
        // stays empty. For example, total "37.5" and estimateFinishTime "3" become
        // "?total=37.5&estimateFinishTime=3".
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/orders/%s/seller/update/%s?total=%s&estimateFinishTime=%s", user_id, order_id, total, estimateFinishTime))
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
                // A success code reloads the list, which shows the updated order. Because edit
                // mode was already cleared before the request, a failed update simply leaves the
                // old data on screen.
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }


}
