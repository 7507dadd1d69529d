/*
 * Backs a list of a seller's unpaid orders with two row layouts: a read-only summary row and an
 * edit row where the seller types a new unit price. A single index, otherStylePosition, marks
 * which row is in edit mode. The change-order link on a summary row sets that index and redraws
 * the list. The update button clears it and, if the computed total is positive, posts the new
 * total and estimated days to the server. The edit row's TextWatcher keeps allPrice equal to typed
 * price times quantity, and a successful response fires the caller's refresh callback.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.galrobex.huobao.huobaoapplication.activity.SellerUnPayDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.PicassoRoundTransform;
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

public class SellerUnPayListAdapter extends BaseAdapter {
    /**
     * These values are what getItemViewType returns; they must stay 0 and 1 because
     * getViewTypeCount reports 2, and ListView only accepts type values from 0 up to that count
     * minus one.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    /**
     * -1 means no row is being edited; because this is one index, at most one row can show the
     * edit layout at a time.
     */
    private int otherStylePosition = -1;//哪一项切换成其他样式

    private List<OrderModel.OrderInfoListBean> orderInfoList;
    private Context context;
    /**
     * Shared by the edit row's TextWatcher and its update button. It is seeded with the order
     * total when edit mode opens and recomputed on every edit, so an untouched field submits the
     * existing total.
     */
    private double allPrice;//商品价格
    private YYUtils.RefreshUICallBack callBack;//改单成功后回调刷新界面
    /**
     * Copied from the order when the edit row is bound and sent unchanged with the price update.
     */
    private int estimateFinishDays;//服务商预计完成时间


    /**
     * callBack is run only after the server accepts a price change.
     */
    public SellerUnPayListAdapter(Context context, YYUtils.RefreshUICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        otherStylePosition = -1;
    }

    /**
     * Resets edit mode as well, so an old index cannot put a different order of the new list into
     * the edit layout.
     */
    public void updateData(List<OrderModel.OrderInfoListBean> data) {
        this.orderInfoList = data;
        otherStylePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list not yet supplied gives zero rows, so getView and getItem are not reached before
        // updateData.
        return orderInfoList != null ? orderInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row whose position equals the stored index gets the edit layout; every other
        // row uses the summary layout.
        if (position == otherStylePosition) {
            return TYPE_2;
        } else {
            return TYPE_1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not the order id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;

        // ListView only hands back a recycled view of the same type, so the holder cast on the tag
        // matches the layout.
        int viewType = getItemViewType(position);
        // A new view is inflated and its children are looked up once and cached in a holder stored
        // as the view's tag.
        if (convertView == null) {
            switch (viewType) {
                // TYPE_1 is the normal row and TYPE_2 the price-edit row.
                case TYPE_1:
                    convertView = View.inflate(context, R.layout.seller_unpay_item, null);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    viewHolder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    viewHolder1.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    viewHolder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder1.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    viewHolder1.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    viewHolder1.tv_price_util = (TextView) convertView.findViewById(R.id.tv_price_util);
                    viewHolder1.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    viewHolder1.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    viewHolder1.tv_change_order = (TextView) convertView.findViewById(R.id.tv_change_order);
                    viewHolder1.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                    convertView.setTag(viewHolder1);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    convertView = View.inflate(context, R.layout.seller_update_order, null);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.rl_order_details = (RelativeLayout) convertView.findViewById(R.id.rl_order_details);
                    viewHolder2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    viewHolder2.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
                    viewHolder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder2.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                    viewHolder2.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                    viewHolder2.tv_util = (TextView) convertView.findViewById(R.id.tv_util);
                    viewHolder2.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    viewHolder2.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    viewHolder2.et_new_price = (EditText) convertView.findViewById(R.id.et_new_price);
                    viewHolder2.tv_update_order = (TextView) convertView.findViewById(R.id.tv_update_order);
                    convertView.setTag(viewHolder2);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else {
            // A recycled view already carries its holder, so no lookups are repeated.
            switch (viewType) {
                case TYPE_1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        switch (viewType) {
            case TYPE_1:
                //网络图片
                String[] imageUrls1 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                // imgUrl may hold several paths joined by ';'; only the first is shown, so
                // "a.jpg;b.jpg" loads "a.jpg". The placeholder shows while loading and also on
                // error.
                Picasso.with(context).load("http://shop.example" + imageUrls1[0])
                        .placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(viewHolder1.iv_icon);
                viewHolder1.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                viewHolder1.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                viewHolder1.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                // Price and units are joined with no separator, so a price of 50.0 is followed
                // directly by the units text.
                viewHolder1.tv_price_util.setText(orderInfoList.get(position).getProductInfo().getPrice()
                        + orderInfoList.get(position).getProductInfo().getUnits());
                viewHolder1.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                viewHolder1.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");

                // Listeners are rebound on every getView call so a recycled view acts on its
                // current position, not the one it was first built for.
                viewHolder1.rl_order_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //待支付列表点击条目进入服务商订单详情页
                        Intent intent = new Intent(context, SellerUnPayDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole order object goes to the details screen as a Serializable
                        // extra under "orderInfo".
                        bundle.putSerializable("orderInfo", orderInfoList.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                viewHolder1.tv_change_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while another row is already in edit mode; otherwise
                        // the current total seeds allPrice and the list redraws with this row
                        // switched.
                        if (otherStylePosition == -1) {
                            allPrice = orderInfoList.get(position).getProductInfo().getTotal();
                            otherStylePosition = position;//切换成“修改订单”样式，记录当前哪一项
                            notifyDataSetChanged();
                        }
                    }
                });
                viewHolder1.tv_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //联系买家
                        SharedPreferences mSharedPreferences = context.getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // Stores the buyer's id mapped to nickname before opening the chat; commit
                        // writes synchronously, so the entry exists when ChatActivity starts.
                        editor.putString(orderInfoList.get(position).getBuyer().getUserId(), orderInfoList.get(position).getBuyer().getNickName());
                        editor.commit();
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", orderInfoList.get(position).getBuyer().getUserId());
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_2:
                // A final copy is needed because the anonymous TextWatcher and click listener
                // below capture it.
                final ViewHolder2 finalHolder = viewHolder2;

                //网络图片
                String[] imageUrls2 = orderInfoList.get(position).getProductInfo().getImgUrl().split(";");
                Picasso.with(context).load("http://shop.example" + imageUrls2[0])
                        .placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).transform(new PicassoRoundTransform()).into(viewHolder2.iv_icon);
                viewHolder2.tv_orderId.setText(orderInfoList.get(position).getOrderNumber());
                viewHolder2.tv_name.setText(orderInfoList.get(position).getProductInfo().getProductName());
                // "online" clears the city line and "offline" shows it; for any other value the
                // text stays as it was last set on this view.
                if ("online".equals(orderInfoList.get(position).getProductInfo().getServiceType())) {
                    viewHolder2.tv_city.setText("");
                } else if ("offline".equals(orderInfoList.get(position).getProductInfo().getServiceType())) {
                    viewHolder2.tv_city.setText("服务地址：" + orderInfoList.get(position).getProductInfo().getCityName());
                }
                // Kept in the adapter field because the update button reads it later, after
                // binding has finished.
                estimateFinishDays = orderInfoList.get(position).getEstimateFinishDays();
                viewHolder2.tv_util.setText(orderInfoList.get(position).getProductInfo().getUnits());
                viewHolder2.tv_quantity.setText("×" + orderInfoList.get(position).getProductInfo().getQuantity());
                viewHolder2.tv_total.setText("￥" + orderInfoList.get(position).getProductInfo().getTotal() + "元");
                // The old watcher is detached before the field is refilled. Otherwise setText
                // would run it, recomputing allPrice for whatever position that watcher was bound
                // to.
                if (viewHolder2.priceWatcher != null) {
                    viewHolder2.et_new_price.removeTextChangedListener(viewHolder2.priceWatcher);
                }
                // The field starts with the current unit price, so the total shown matches
                // allPrice until the seller edits.
                viewHolder2.et_new_price.setText(String.valueOf(orderInfoList.get(position).getProductInfo().getPrice()));
                viewHolder2.priceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Caps input at two decimals: for "12.345" the dot is at index 2 and 6-1-2
                        // = 3 > 2, so the text is cut to "12.34". setText here re-enters this
                        // watcher with the shortened text.
                        if (s.toString().contains(".")) {
                            //小数点后最多两位
                            if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 3);
                                finalHolder.et_new_price.setText(s);
                                finalHolder.et_new_price.setSelection(s.length());
                            }
                        }

                        // A lone "." becomes "0." with the cursor after the dot.
                        if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            finalHolder.et_new_price.setText(s);
                            finalHolder.et_new_price.setSelection(2);
                        }

                        // A leading zero must be followed by a dot: "05" is reset to "0", while
                        // "0.5" is kept.
                        if (s.toString().startsWith("0")
                                && s.toString().trim().length() > 1) {
                            if (!s.toString().substring(1, 2).equals(".")) {
                                finalHolder.et_new_price.setText(s.subSequence(0, 1));
                                finalHolder.et_new_price.setSelection(1);
                            }
                        } else if (finalHolder.tv_total.getText().toString().indexOf(".") >= 0
                                && finalHolder.et_new_price.getText().toString().indexOf(".", (finalHolder.et_new_price.getText().toString().indexOf(".") + 1)) > 0) {
                            // A second dot removes the last character, so "1.." becomes "1.". The
                            // tv_total check passes whenever the shown total contains a dot.
                            finalHolder.et_new_price.setText(finalHolder.et_new_price.getText().toString().substring(0, finalHolder.et_new_price.getText().toString().length() - 1));
                            finalHolder.et_new_price.setSelection(finalHolder.et_new_price.getText().toString().length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Reads the field rather than s, so it sees any text corrected in
                        // onTextChanged.
                        String tempStr = String.valueOf(finalHolder.et_new_price.getText());
                        if (!"".equals(tempStr)) {
                            if (Double.parseDouble(tempStr) >= 0) {
                                // Computed in cents and rounded to the nearest cent.
                                double price = Double.parseDouble(String.valueOf(finalHolder.et_new_price.getText())) * 100;
                                // Example: price 12.34 gives 1234.0 cents; times quantity 3 is
                                // 3702.0, rounded to 3702, so allPrice becomes 37.02.
                                int newPrice = (int) Math.round(price * orderInfoList.get(position).getProductInfo().getQuantity());
                                allPrice = newPrice / 100.0;
                                finalHolder.tv_total.setText("￥" + allPrice + "元");
                            }
                        } else {
                            // An empty field counts as a total of zero, which the update button
                            // then rejects.
                            allPrice = 0.0;
                            finalHolder.tv_total.setText("￥" + allPrice + "元");
                        }
                    }
                };
                viewHolder2.et_new_price.addTextChangedListener(viewHolder2.priceWatcher);
                viewHolder2.tv_update_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears edit mode before validation, and the row's layout switches back
                        // at once, as in SellerAllOrderAdapter.
                        otherStylePosition = -1;//点击修改订单按钮，切换回之前的样式
                        notifyDataSetChanged();
                        // Zero, from an empty field or a price of 0, only shows a toast; the row
                        // has already switched back, so the typed price is discarded.
                        if (allPrice > 0) {
                            //服务商手动修改订单后支付金额修改
                            updateOrder(orderInfoList.get(position).getSeller().getUserId(),
                                    orderInfoList.get(position).getOrderId(),
                                    String.valueOf(allPrice),
                                    String.valueOf(estimateFinishDays)
                            );//卖家Id，orderId，修改过后的价格，预计完成天数
                        } else {
                            Toast.makeText(context, "价格不能小于0.01", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * 服务商改单
     */
    private void updateOrder(String userId, String orderId, String price, String estimateFinishTime) {
        // The bearer token comes from the "loginUser" preferences, defaulting to an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        // The POST body is an empty form; every value travels in the URL path and query string.
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        // Seller id and order id fill the path, and the new total and estimated days are query
        // parameters.
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://shop.example/api/orders/%s/seller/update/%s?total=%s&estimateFinishTime=%s", userId, orderId, price, estimateFinishTime))
                .post(requestBodyPost)
                .build();
        OkHttpClient client = new OkHttpClient();
        // enqueue runs the call on OkHttp's own thread, so neither callback below runs on the main
        // thread.
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first still leaves the status code readable, since it comes from the
                // response line and not the body.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    // This runs on OkHttp's background thread, so refreshUi must move any view
                    // work onto the main thread itself.
                    callBack.refreshUi();
                }
            }
        });
    }

    /**
     * Cached child views of the summary row layout.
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
     * Cached child views of the edit row layout. priceWatcher is kept so it can be detached before
     * the view is rebound.
     */
    static class ViewHolder2 {
        RelativeLayout rl_order_details;
        ImageView iv_icon;
        TextView tv_orderId;
        TextView tv_name;
        TextView tv_city;
        TextView tv_order_state;
        TextView tv_estimateFinishDays;
        TextView tv_util;
        TextView tv_quantity;
        TextView tv_total;
        EditText et_new_price;
        TextWatcher priceWatcher;
        TextView tv_update_order;
    }
}
