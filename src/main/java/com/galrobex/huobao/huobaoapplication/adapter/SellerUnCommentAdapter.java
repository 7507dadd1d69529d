/*
 * Lists a seller's orders that are waiting for a comment. updateData replaces the list and
 * redraws, and getView inflates or recycles each row through a ViewHolder held in the view's tag,
 * then fills the row from the order's product data. Tapping the row body opens the order details
 * screen and tapping the comment label opens the commenting screen; both receive the same order
 * object under "orderInfo".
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
import com.galrobex.huobao.huobaoapplication.activity.SellerCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerUnCommentDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SellerUnCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until the first updateData, and getCount reports 0 until then.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;

    public SellerUnCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list wholesale rather than appending, then notifies so the ListView re-reads
     * the count and rebinds the visible rows.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList){
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A count of 0 for a null list keeps getItem and getView from being reached before data
        // arrives.
        return orderInfoList != null ? orderInfoList.size() : 0;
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
        ViewHolder holder;
        // Child views are looked up only when a new row is inflated. A recycled row returns its
        // cached holder from the tag, and its views are then rebound below.
        if (convertView==null){
            convertView = View.inflate(context, R.layout.seller_uncomment_item, null);
            holder = new ViewHolder();
            holder.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
            holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            holder.tv_commment = (TextView) convertView.findViewById(R.id.tv_commment);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // For an image field such as "a.jpg;b.jpg" only "a.jpg" is loaded, appended to the fixed
        // host prefix. A value without ";" is used whole.
        String[] imageUrls = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
        Picasso.with(context)
                .load("http://shop.example"+imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(holder.iv_icon);
        holder.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
        holder.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
        holder.tv_city.setText("服务地址："+orderInfoList.get(position).getProductInfo().getCityName());
        holder.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()+orderInfoList.get(position).getProductInfo().getUnits());
        holder.tv_quantity.setText("×"+orderInfoList.get(position).getProductInfo().getQuantity());
        // The total sits between a currency sign and a unit suffix, so a total of 30 shows as
        // "￥30元".
        holder.tv_total.setText("￥"+orderInfoList.get(position).getProductInfo().getTotal()+"元");
        // Handlers are reattached on each bind so a recycled row does not keep a listener tied to
        // its previous position.
        holder.rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SellerUnCommentDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The started screen reads the order back under the "orderInfo" key, so the bean
                // must be Serializable.
                bundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The comment label passes the order the same way the row body does, so both screens can
        // read it under the same key.
        holder.tv_commment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SellerCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder{
        ImageView iv_icon;
        TextView tv_orderId,tv_name,tv_city,tv_order_state,tv_price_util,tv_quantity,tv_total,tv_commment;
        RelativeLayout rl_order_details;
    }
}
