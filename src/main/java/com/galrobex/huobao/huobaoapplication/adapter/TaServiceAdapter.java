/*
 * Feeds a ListView with the service products shown on a user's home page. updateData swaps in a
 * new list and asks the view to redraw, and getView fills each row with the product's name, price,
 * units and formatted start time. Rows are reused through a ViewHolder kept in the row view's tag,
 * so the view lookups by id happen only when a row is first inflated.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisProductModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Ta的服务（HisHomePageActivity）
 */
public class TaServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, and null until updateData is first called, which is why
     * getCount treats null as an empty list.
     */
    private List<HisProductModel.ListProductBean> serviceTotalData;

    public TaServiceAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<HisProductModel.ListProductBean> data) {
        this.serviceTotalData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceTotalData != null ? serviceTotalData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return serviceTotalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.homepage_list_item, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_units = (TextView) convertView.findViewById(R.id.tv_units);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
            convertView.setTag(holder);
            // Scaling runs only on a freshly inflated row, so a recycled row is never scaled a
            // second time.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HisProductModel.ListProductBean.ProductBean product = serviceTotalData.get(position).getProduct();
        holder.tv_title.setText(product.getName());
        // The price goes through String.valueOf because setText given a bare int would read it as
        // a string resource id.
        holder.tv_price.setText(String.valueOf(product.getPrice()));
        holder.tv_units.setText(product.getUnits());
        holder.tv_update_time.setText(DateHelper.getCreateFromLong(product.getBeginTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_units, tv_price, tv_update_time;
    }
}
