/*
 * Shows a buyer's refund orders in a list, using one of two row layouts picked from each order's
 * status: a refund still in progress or a refund that has ended. The caller hands in the orders
 * through updateData, and getView then fills a recycled or newly inflated row from the order at
 * that position. Each row's click targets open a details, refund, chat or money screen, and each
 * passes the whole order bean under the "orderInfo" extra. The adapter holds only the context and
 * the list reference it was last given.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundingDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.MoneyToActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class BuyerRefundAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load images, read preferences and start every screen that a row opens,
     * so it must be able to start activities.
     */
    private Context context;
    /**
     * Held by reference and null until updateData is first called; each later read sees any change
     * the caller makes to the same list.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    /**
     * Both type values must stay within 0 to getViewTypeCount() - 1, because the list view uses
     * them as indexes for its recycled views.
     */
    private final int TYPE_1 = 0;//退款申请状态
    private final int TYPE_2 = 1;//退款结束状态

    public BuyerRefundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps in the new list and makes the list view ask again for getCount and getView; passing
     * null shows an empty list.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList){
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A status of "BUYER_APPLY_REFUND" gives TYPE_1 (0), while "REFUND_CLOSED" and
        // "REFUND_SUCCESS" both give TYPE_2 (1). Any other status, null included, falls through to
        // TYPE_1, because equals is called on the literal.
        return "BUYER_APPLY_REFUND".equals(orderInfoList.get(position).getStatus()) ? TYPE_1 : "REFUND_CLOSED".equals(orderInfoList.get(position).getStatus()) ? TYPE_2 : "REFUND_SUCCESS".equals(orderInfoList.get(position).getStatus()) ? TYPE_2 : TYPE_1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values that getItemViewType can return, or recycled rows
        // could be handed back under the wrong layout.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return orderInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id names a slot in the list and not a particular
        // order.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;

        // The type is worked out first because it chooses the layout to inflate, the holder class
        // to use and the fields to bind.
        int type = getItemViewType(position);
        View view = convertView;

        // No row to reuse: inflate the layout for this type, look up its child views once and keep
        // them in a holder.
        if (view == null) {
            switch (type) {
                case TYPE_1:
                    view = View.inflate(context, R.layout.buyer_in_refund_item, null);
                    holder1 = new ViewHolder1();

                    holder1.rl_order_details = (RelativeLayout) view.findViewById(R.id.rl_order_details);
                    holder1.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    holder1.tv_orderId = (TextView) view.findViewById(R.id.tv_orderId);
                    holder1.tv_name = (TextView) view.findViewById(R.id.tv_name);
                    holder1.tv_city = (TextView) view.findViewById(R.id.tv_city);
                    holder1.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
                    holder1.tv_price_util = (TextView) view.findViewById(R.id.tv_price_util);
                    holder1.tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
                    holder1.tv_total_refund = (TextView) view.findViewById(R.id.tv_total_refund);
                    holder1.tv_total = (TextView) view.findViewById(R.id.tv_total);
                    holder1.tv_in_refund = (TextView) view.findViewById(R.id.tv_in_refund);
                    holder1.tv_contact = (TextView) view.findViewById(R.id.tv_contact);

                    // The holder travels with the view as its tag, so a recycled row skips every
                    // findViewById call.
                    view.setTag(holder1);
                    // Runs only on newly inflated rows, so a recycled row keeps whatever sizing
                    // was applied when it was created.
                    AutoUtils.autoSize(view);
                    break;
                case TYPE_2:
                    view = View.inflate(context, R.layout.buyer_after_refund_item, null);
                    holder2 = new ViewHolder2();

                    holder2.rl_order_details = (RelativeLayout) view.findViewById(R.id.rl_order_details);
                    holder2.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    holder2.tv_orderId = (TextView) view.findViewById(R.id.tv_orderId);
                    holder2.tv_name = (TextView) view.findViewById(R.id.tv_name);
                    holder2.tv_city = (TextView) view.findViewById(R.id.tv_city);
                    holder2.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
                    holder2.tv_price_util = (TextView) view.findViewById(R.id.tv_price_util);
                    holder2.tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
                    holder2.tv_total_refund = (TextView) view.findViewById(R.id.tv_total_refund);
                    holder2.tv_total = (TextView) view.findViewById(R.id.tv_total);
                    holder2.tv_money = (TextView) view.findViewById(R.id.tv_money);

                    view.setTag(holder2);
                    AutoUtils.autoSize(view);

                    break;
            }
        } else {
            // The list view hands back a convertView only from the same view type, so the tag cast
            // always matches the holder class created for that type.
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) view.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) view.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_1:
                // The image field may list several paths split by ';', and only the first is
                // shown; "a.jpg;b.jpg" gives ["a.jpg", "b.jpg"] and loads "a.jpg" after the fixed
                // host prefix.
                String[] imageUrls1 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                // The same drawable is shown while loading and when loading fails. Loading into a
                // recycled ImageView replaces any request still pending for that view.
                Picasso.with(context).load("http://app-server.example" + imageUrls1[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder1.iv_icon);
                holder1.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder1.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder1.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder1.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder1.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder1.tv_total.setText("交易金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                holder1.tv_total_refund.setText("退款金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                // Listeners are set again on every bind, because a recycled row would otherwise
                // keep callbacks that point at the position it showed before.
                holder1.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, BuyerRefundingDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The order bean is passed under "orderInfo".
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // Opens a different screen from the row body, but passes the order under the same
                // "orderInfo" key.
                holder1.tv_in_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, BuyerRefundDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder1.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the seller's id mapped to their nickname in the "ChatUserInfo"
                        // preferences, where the nickname can be looked up by id.
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(orderInfoList.get(position).getSeller().getUserId(),orderInfoList.get(position).getSeller().getNickName());
                        // commit writes to disk before it returns, so the entry is already stored
                        // when the chat screen starts.
                        editor.commit();
                        Intent intent=new Intent(context, ChatActivity.class);
                        // The chat screen gets only the seller's id; the nickname comes from the
                        // preference saved just above.
                        intent.putExtra("userId",orderInfoList.get(position).getSeller().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_2:
                // Same image handling as the first type: only the first ';'-separated path is
                // loaded.
                String[] imageUrls2 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://app-server.example" + imageUrls2[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder2.iv_icon);
                holder2.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder2.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder2.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                holder2.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
                holder2.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                holder2.tv_total.setText("交易金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                holder2.tv_total_refund.setText("退款金额" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                holder2.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finished refunds open their own details screen instead of the
                        // in-progress one used by TYPE_1.
                        Intent intent = new Intent(context, BuyerRefundFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // This button exists only in the finished-refund layout; it sends the order under
                // "orderInfo" to the money screen.
                holder2.tv_money.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MoneyToActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Holds the child views of the in-progress layout, including its refund and contact buttons.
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
        TextView tv_total_refund;
        TextView tv_total;
        TextView tv_in_refund;
        TextView tv_contact;
    }

    /**
     * Holds the child views of the finished-refund layout; it shares most fields with ViewHolder1
     * but has tv_money where the other has the refund and contact buttons.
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
        TextView tv_total_refund;
        TextView tv_total;
        TextView tv_money;
    }
}
