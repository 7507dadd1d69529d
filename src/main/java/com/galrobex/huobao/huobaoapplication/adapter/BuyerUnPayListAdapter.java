/*
 * Shows the buyer's unpaid orders as list rows, each with actions to pay, cancel or message the
 * seller. updateData supplies the list and redraws. getView binds a reused row through a
 * ViewHolder and adds listeners. Tapping the row opens the order details and the pay button opens
 * the payment screen. The contact button saves the seller's nickname and then opens a chat. The
 * cancel button asks for confirmation, then posts a cancel request with the saved login token, and
 * on a success code the owning screen is told to reload through the RefreshUICallBack given to the
 * constructor.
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
import com.galrobex.huobao.huobaoapplication.activity.BuyerUnPayDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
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

public class BuyerUnPayListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until updateData runs; getCount reports 0 then, while getItem and getView index it
     * directly.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    /**
     * Called after a cancel succeeds so the owner can reload the order list.
     */
    private YYUtils.RefreshUICallBack callBack;

    public BuyerUnPayListAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Keeps the given list object rather than a copy and asks the ListView to rebind.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (orderInfoList != null) {
            return orderInfoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position serves as the id, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only freshly inflated rows get the view lookups and AutoUtils scaling. Reused rows take
        // their holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.buyer_unpay_item, null);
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
            holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image field can list several paths separated by ';' and only the first is loaded.
        // For example, "a.png;b.png" loads "a.png" after the server host, with one drawable shown
        // as placeholder and on error.
        String imageUrl = orderInfoList.get(position).getProductInfo().getImgUrl();
        String[] urls = imageUrl.split(";");
        Picasso.with(context).load("http://shop.example" + urls[0]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(holder.iv_icon);
        holder.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
        holder.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
        // Unlike the unconfirmed list, this row fills tv_city with the service city after a fixed
        // label.
        holder.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
        // Price and unit text are joined directly, e.g. 30 and "/kg" give "30/kg".
        holder.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice() + orderInfoList.get(position).getProductInfo().getUnits());
        holder.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
        holder.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

        // Each bind replaces the listeners, so a reused row uses its new position. The order is
        // read from orderInfoList when the click happens.
        holder.rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BuyerUnPayDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("orderInfo", orderInfoList.get(position));
                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });

        // The payment screen gets only the order id and the total, with the total turned into a
        // String by String.valueOf.
        holder.tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderPayActivity.class);
                intent.putExtra("orderId", orderInfoList.get(position).getOrderId());
                intent.putExtra("total", String.valueOf(orderInfoList.get(position).getProductInfo().getTotal()));
                context.startActivity(intent);
            }
        });

        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the cancel request with the buyer's user id and the order id;
                // the other button only closes the dialog.
                new AlertDialog.Builder(context)
                        .setMessage("你确定要取消交易吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getOrderId());
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        holder.tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller's nickname is saved in "ChatUserInfo" under the seller's user id
                // before the chat opens. commit writes it synchronously, so it is stored by the
                // time startActivity runs, and a later entry for the same seller overwrites the
                // name.
                SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", context.MODE_PRIVATE);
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
     * Cancels the order for this buyer. The token comes from "loginUser" preferences and defaults
     * to an empty string. Both ids go in the URL path, so the POST body is an empty form, and a
     * new OkHttpClient is made per call.
     */
    private void cancelOrder(String user_id, String order_id) {
        SharedPreferences loginUser = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = loginUser.getString("token", "");
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/cancel/order/%s", user_id, order_id))
                .post(requestBodyPost)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // The call runs asynchronously on an OkHttp thread. Failures are dropped silently, so the
        // row stays until a later refresh.
        okHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is closed without being read. Only a status equal to
                // Constants.NET_SUCCESS triggers refreshUi, and it does so from the network
                // thread.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Caches the row's child views, including the pay, cancel and contact buttons, and is stored
     * as the row's tag.
     */
    static class ViewHolder {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId, tv_name, tv_city, tv_order_state, tv_price_util, tv_quantity, tv_total, tv_pay, tv_cancel, tv_contact;
    }
}
