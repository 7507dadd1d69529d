/*
 * Lists a seller's refund orders in two row layouts chosen by order status. getItemViewType sends
 * "REFUND_CLOSED" to the closed-refund layout and every other status to the in-refund layout.
 * getView resolves that type first, then inflates and caches the matching holder or recovers it
 * from a recycled row's tag, and finally binds the shared product fields and type-specific click
 * handlers. In-refund rows open one screen from the row body and another from the refund label,
 * and closed rows open a finished-refund screen; each passes the order as a Serializable extra. In
 * both layouts the contact label stores the buyer's nickname in "ChatUserInfo" preferences before
 * opening the chat screen.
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
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundingDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SellerRefundAdapter extends BaseAdapter {

    private Context context;
    /**
     * View type ids. The ListView needs them to lie between 0 and one less than getViewTypeCount,
     * and both values do.
     */
    private final int TYPE_1 = 0,TYPE_2 = 1;
    private List<OrderModel.OrderInfoListBean> orderInfoList;

    public SellerRefundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and notifies, so the ListView re-reads the count and re-queries each
     * row's view type.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList){
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 while the list is null keeps getItemViewType and getView from being called
        // before the first updateData.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked cases: "BUYER_APPLY_REFUND" gives TYPE_1, "REFUND_CLOSED" gives TYPE_2, and any
        // other status falls through to TYPE_1. Calling equals on the literals means a null status
        // also yields TYPE_1 without throwing.
        return "BUYER_APPLY_REFUND".equals(orderInfoList.get(position).getStatus())?TYPE_1:"REFUND_CLOSED".equals(orderInfoList.get(position).getStatus())?TYPE_2:TYPE_1;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView keeps a separate recycle pool for each view type, sized by this count.
        // getItemViewType returns only 0 and 1.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is assigned below. The other stays null, and
        // that type's binding branch does not read it.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // Computed once so that inflation, tag recovery and binding all use the same layout
        // choice.
        int type = getItemViewType(position);
        if (convertView==null){
            switch (type){
                case TYPE_1:
                    convertView = View.inflate(context, R.layout.seller_in_refund_item, null);
                    holder1 = new ViewHolder1();
                    holder1.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder1.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder1.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder1.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder1.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder1.tv_total_refund = (TextView) convertView.findViewById(R.id.tv_total_refund);
                    holder1.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder1.tv_in_refund = (TextView) convertView.findViewById(R.id.tv_in_refund);
                    holder1.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(holder1);
                    // Scaling happens once per inflated view, so recycled rows of either type are
                    // not scaled twice.
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    convertView = View.inflate(context, R.layout.seller_after_refund_item, null);
                    holder2 = new ViewHolder2();
                    holder2.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    holder2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder2.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    holder2.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    holder2.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    holder2.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    holder2.tv_total_refund = (TextView) convertView.findViewById(R.id.tv_total_refund);
                    holder2.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    holder2.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(holder2);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else{
            // The ListView passes back a convertView only from the pool for this position's view
            // type, so the tag cast matches the layout inflated for that type. A TYPE_2 row, for
            // example, receives a view that carries a ViewHolder2.
            switch (type){
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }

        }
        switch (type){
            case TYPE_1:
                // Only the first ";"-separated path is loaded, appended to the fixed host prefix.
                // The placeholder drawable also stands in when the load fails.
                String[] imageUrls1 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example"+imageUrls1[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder1.iv_icon);
                holder1.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder1.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder1.tv_city.setText("服务地址："+orderInfoList.get(position).getProductInfo().getCityName());
                holder1.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()+orderInfoList.get(position).getProductInfo().getUnits());
                holder1.tv_quantity.setText("×"+orderInfoList.get(position).getProductInfo().getQuantity());
                holder1.tv_total.setText("交易金额"+orderInfoList.get(position).getProductInfo().getTotal()+"元");
                // Both the trade-amount label and the refund-amount label take their value from
                // the product total.
                holder1.tv_total_refund.setText("退款金额"+orderInfoList.get(position).getProductInfo().getTotal()+"元");
                // Handlers are rebound on every call so a recycled row captures this position
                // rather than the one it last showed.
                holder1.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,SellerRefundingDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // The refund label opens a different details screen from the row body, with the
                // same "orderInfo" extra.
                holder1.tv_in_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,SellerRefundDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder1.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the buyer's nickname under the buyer's user id, and a repeat tap
                        // for that buyer overwrites it. commit completes the write before
                        // ChatActivity is started with that id.
                        SharedPreferences mSharedPreferences=context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor =mSharedPreferences.edit();
                        //存入数据
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        editor.commit();
                        Intent intent = new Intent(context,ChatActivity.class);
                        intent.putExtra("userId",orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_2:
                // Binds the same product fields as the in-refund branch. This layout has no refund
                // label, so only the row body and contact handlers are attached.
                String[] imageUrls2 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context)
                        .load("http://shop.example"+imageUrls2[0])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(holder2.iv_icon);
                holder2.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                holder2.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                holder2.tv_city.setText("服务地址："+orderInfoList.get(position).getProductInfo().getCityName());
                holder2.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()+orderInfoList.get(position).getProductInfo().getUnits());
                holder2.tv_quantity.setText("×"+orderInfoList.get(position).getProductInfo().getQuantity());
                holder2.tv_total.setText("交易金额"+orderInfoList.get(position).getProductInfo().getTotal()+"元");
                holder2.tv_total_refund.setText("退款金额"+orderInfoList.get(position).getProductInfo().getTotal()+"元");
                // Closed refunds open the finished-refund details screen instead of the in-refund
                // one.
                holder2.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,SellerRefundFinishDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder2.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences mSharedPreferences=context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor =mSharedPreferences.edit();
                        //存入数据
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                       // Same synchronous write as the in-refund branch, so the nickname is stored
                       // before the chat screen opens.
                       editor.commit();
                        Intent intent = new Intent(context,ChatActivity.class);
                        intent.putExtra("userId",orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
        }


        return convertView;
    }


    /**
     * Holder for the in-refund layout, which has the extra refund action label.
     */
    static class ViewHolder1{
        ImageView iv_icon;
        TextView tv_orderId,tv_name,tv_city,tv_order_state,tv_price_util,tv_quantity,tv_total_refund,tv_total,tv_in_refund,tv_contact;
        RelativeLayout rl_order_details;
    }
    /**
     * Holder for the closed-refund layout. It has no tv_in_refund, so it cannot be used in place
     * of ViewHolder1 on a recycled view.
     */
    static class ViewHolder2{
        ImageView iv_icon;
        TextView tv_orderId,tv_name,tv_city,tv_order_state,tv_price_util,tv_quantity,tv_total_refund,tv_total,tv_contact;
        RelativeLayout rl_order_details;
    }
}
