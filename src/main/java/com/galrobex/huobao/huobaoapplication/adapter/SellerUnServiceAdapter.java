/*
 * Backs a list of a seller's orders that are still awaiting service. updateData swaps in a new
 * order list and redraws, and getView fills each row from the order's product info. Each row has
 * three tap targets. The row body opens a details screen with the order attached. Confirm and
 * cancel each show a dialog, then send an authorized POST to a confirm or reject endpoint. On a
 * success status the RefreshUICallBack given to the constructor is called, so the owning screen
 * can reload the list.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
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

public class SellerUnServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData is first called, so getCount reports 0 for an empty list before any
     * data arrives.
     */
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    /**
     * Invoked from both network methods after the server accepts a confirm or a reject.
     */
    private YYUtils.RefreshUICallBack callBack;
    public SellerUnServiceAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }
    public  void updateData(List<OrderModel.OrderInfoListBean> orderInfoList){
        this.orderInfoList = orderInfoList;
        // Tells the ListView to rebind every visible row against the new list.
        this.notifyDataSetChanged();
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
        // The row index serves as the id, so ids are not stable across updateData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated and its children looked up only when there is no recycled view to
        // reuse. The holder is kept in the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.seller_unservice_item, null);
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
            holder.tv_confirm_order = (TextView) convertView.findViewById(R.id.tv_confirm_order);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            convertView.setTag(holder);
            // Runs only on freshly inflated rows; recycled rows keep the sizing it applied.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // image urls are separated by ';', the first one is shown
        String[] imageUrls=orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
        // The stored image path is relative, so the host is prefixed. The same drawable serves as
        // both placeholder and error image.
        Picasso.with(context)
                .load("http://shop.example"+imageUrls[0])
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into( holder.iv_icon);
        holder.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
        holder.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
        holder.tv_city.setText("服务地址："+orderInfoList.get(position).getProductInfo().getCityName());
        // Price and units are joined with no separator: a price of 30 with units "/h" shows
        // "30/h".
        holder.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()+orderInfoList.get(position).getProductInfo().getUnits());
        holder.tv_quantity.setText("×"+orderInfoList.get(position).getProductInfo().getQuantity());
        // A total of 90 is shown as "￥90元".
        holder.tv_total.setText("￥"+orderInfoList.get(position).getProductInfo().getTotal()+"元");

        // Listeners are set again on every bind so that a recycled view acts on its current
        // position, not on the one it was first built for.
        holder.rl_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SellerUnServiceDetailsActivity.class);
                Bundle bundle=new Bundle();
                // The whole order bean goes to the details screen under the key "orderInfo".
                // putSerializable only accepts it because the bean type is Serializable.
                bundle.putSerializable("orderInfo",orderInfoList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.tv_confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("请在确认后尽快完成服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // The seller id and order id are read from the list when OK is
                               // tapped. If updateData swapped the list in the meantime, position
                               // refers to the new list.
                               sellerConfirmOrder(orderInfoList.get(position).getSeller().getUserId(),orderInfoList.get(position).getOrderId());
                            }
                        })
                        .show();
            }
        });

        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("是否取消该服务订单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sellerCancelOrder(orderInfoList.get(position).getSeller().getUserId(),orderInfoList.get(position).getOrderId());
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
        return convertView;
    }
    static class ViewHolder {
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
        RelativeLayout rl_order_details;
    }

    /**
     * Asks the server to reject the given order for this seller. The path is formed as
     * user/{user_id}/reject/{order_id}.
     */
    private void sellerCancelOrder(String user_id, String order_id) {
        // The token comes from the "loginUser" preferences. If none is stored, the header becomes
        // just "Bearer ".
        String token = context.getSharedPreferences("loginUser", context.MODE_PRIVATE).getString("token", "");
        // OkHttp's post() needs a non-null body, so an empty form is sent.
        RequestBody requestBodyPost = new FormBody.Builder().build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/reject/%s",user_id, order_id))
                .post(requestBodyPost)
                .build();
        final OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(requestPost);
        // enqueue runs the call off the calling thread, so tapping OK does not block the UI while
        // waiting.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only the status code is used, which stays readable after the body is closed.
                response.close();
                // Any status other than Constants.NET_SUCCESS leaves the list as it is.
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Same request flow as sellerCancelOrder, but with the confirm path segment. A success status
     * likewise triggers callBack.refreshUi.
     */
    private void sellerConfirmOrder(String user_id, String order_id) {
        String token = context.getSharedPreferences("loginUser", context.MODE_PRIVATE).getString("token", "");
        RequestBody requestBodyPost = new FormBody.Builder().build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/user/%s/confirm/%s",user_id, order_id))
                .post(requestBodyPost)
                .build();
        final OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(requestPost);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    callBack.refreshUi();
                }
            }
        });
    }
}
