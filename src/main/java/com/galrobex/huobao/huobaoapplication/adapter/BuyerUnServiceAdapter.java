/*
 * Shows a buyer's not-yet-serviced orders as ListView rows, each with the product's first image,
 * order number, name, city, unit price, quantity and total. Data comes only through updateData,
 * and the same list is read again inside each row's click handlers. Tapping a row opens the order
 * details screen with the order serialized into the intent. The refund button asks for
 * confirmation, then POSTs a refund request and calls the host's RefreshUICallBack when the server
 * reports success. The contact button stores the seller's nickname under the seller's id in the
 * "ChatUserInfo" preferences and opens the chat screen for that seller.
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
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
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

public class BuyerUnServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData is first called; getCount then returns 0, so getView never runs
     * against the null list.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    /**
     * Called only after a refund request returns the success status, so the host can reload its
     * orders.
     */
    private YYUtils.RefreshUICallBack callBack;

    public BuyerUnServiceAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged makes the
     * ListView ask for getCount and getView again.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return orderInfoList!=null?orderInfoList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are inflated and looked up once per new row; recycled rows get the same ViewHolder
        // back from the view's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.buyer_unservice_item, null);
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
            holder.tv_refund = (TextView) convertView.findViewById(R.id.tv_refund);
            holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);

            convertView.setTag(holder);

            // Runs only for newly inflated rows, so recycled rows, which were scaled when first
            // created, are not scaled a second time.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // The image field can hold several paths joined by ';', and only the first is loaded; for
        // "a.jpg;b.jpg" it loads "a.jpg", and a value with no ';' is used whole. The placeholder
        // shows while loading and also on error.
        String[] imageUrls = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
        Picasso.with(context).load("http://shop.example" + imageUrls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder.iv_icon);
        holder.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
        holder.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
        holder.tv_city.setText("服务地址："+orderInfoList.get(position).getProductInfo().getCityName());
        // Price and units are joined with no separator, so a price of 50 with units "/hour" shows
        // as "50/hour".
        holder.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
        holder.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
        holder.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal()+"元");

        // Listeners are set again on every bind, so a recycled row acts on the order at its
        // current position and not on the one it showed before.
        holder.rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BuyerUnServiceDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refund request is sent only from the positive button; the negative button
                // just closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("系统提示")
                        .setMessage("你确定要退款吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The refund is filed under the buyer's user id together with this
                                // order's id.
                                buyerRefund(orderInfoList.get(position).getBuyer().getUserId(),orderInfoList.get(position).getOrderId());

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

        holder.tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller's nickname is saved under the seller's user id, and commit writes it
                // synchronously so the value is stored before the chat screen starts.
                final SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(orderInfoList.get(position).getSeller().getUserId(), orderInfoList.get(position).getSeller().getNickName());
                editor.commit();
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userId", orderInfoList.get(position).getSeller().getUserId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Sends an empty form as a POST, with the user id and order id placed in the path. The token
     * comes from the "loginUser" preferences and falls back to an empty string, which gives a bare
     * "Bearer " header.
     */
    private void buyerRefund(String user_id,String order_id){
        SharedPreferences sp=context.getSharedPreferences("loginUser",Context.MODE_PRIVATE);
        String token=sp.getString("token","");

        RequestBody requestBodyPost = new FormBody.Builder().build();

        Request requestPost = new Request.Builder().header("Authorization","Bearer "+token)
                .url(String.format("https://shop.example/api/user/%s/refund/order/%s",user_id, order_id))
                .post(requestBodyPost)
                .build();

        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once and the request runs asynchronously; on a network failure the
        // list is simply left as it is.
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only a status equal to Constants.NET_SUCCESS triggers the refresh; every
                    // other status is ignored.
                    if(response.code()==Constants.NET_SUCCESS){
                        callBack.refreshUi();
                    }
                } finally {
                    // The finally block closes the body on every path, including when refreshUi
                    // throws, so the connection is released.
                    response.body().close();
                }
            }
        });

    }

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
        TextView tv_refund;
        TextView tv_contact;
    }
}
