/*
 * Lists a buyer's orders that are waiting for a comment, one row layout for every item. The caller
 * supplies orders through updateData, and getView binds the order at each position into a recycled
 * or newly inflated row. A tap on the row body opens the order's details, and the comment button
 * opens the comment screen; both pass the whole order bean under "orderInfo".
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.BuyerCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnCommentDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class BuyerUnCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData runs; it is kept by reference and not copied.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;

    public BuyerUnCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and asks the list view to rebind its rows; null empties the
     * list.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList){
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 before any data is set, so the list view never calls getView on a null list.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return orderInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;

        View view = convertView;
        // Only newly inflated rows look up their child views; the holder is kept as the view's tag
        // for later reuse.
        if (view == null) {
            view = View.inflate(context, R.layout.buyer_uncomment_item, null);
            holder = new ViewHolder();

            holder.rl_order_details = (RelativeLayout) view.findViewById(R.id.rl_order_details);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_orderId = (TextView) view.findViewById(R.id.tv_orderId);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_city = (TextView) view.findViewById(R.id.tv_city);
            holder.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
            holder.tv_price_util = (TextView) view.findViewById(R.id.tv_price_util);
            holder.tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
            holder.tv_total = (TextView) view.findViewById(R.id.tv_total);
            holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);

            view.setTag(holder);
            // Applied once per inflated row; recycled rows are not sized again.
            AutoUtils.autoSize(view);
        } else {
            // There is a single view type, so any recycled row carries a ViewHolder tag.
            holder = (ViewHolder) view.getTag();
        }
        // Only the first ';'-separated image path is used; for "x.png;y.png" the row loads "x.png"
        // after the fixed host prefix.
        String[] imageUrls = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
        Picasso.with(context).load("http://app-server.example" + imageUrls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder.iv_icon);
        holder.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
        holder.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
        holder.tv_city.setText("服务地址："+ orderInfoList.get(position).getProductInfo().getCityName());
        holder.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()+ orderInfoList.get(position).getProductInfo().getUnits());
        holder.tv_quantity.setText("×"+ orderInfoList.get(position).getProductInfo().getQuantity());
        // Unlike the refund list, the total here uses a currency symbol before the amount as well
        // as the unit after it.
        holder.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

        // Reset on each bind so that a tap acts on the order now shown in this recycled row.
        holder.rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BuyerUnCommentDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BuyerCommentActivity.class);
                Bundle bundle = new Bundle();
                // Passes the order under "orderInfo".
                bundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row avoids repeated lookups.
     */
    static class ViewHolder {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_price_util;
        TextView tv_quantity;
        TextView tv_total;
        TextView tv_comment;
    }
}
