/*
 * Lists another user's demands on their home page with name, price, unit and a date. Data is set
 * through updateData, which replaces the list and redraws; a null list shows no rows.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisDemandsModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Ta的需求（HisHomePageActivity）
 */
public class TaNeedAdapter extends BaseAdapter {
    private Context context;
    private List<HisDemandsModel.ListDemandBean> needTotalData;

    public TaNeedAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<HisDemandsModel.ListDemandBean> data) {
        this.needTotalData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return needTotalData != null ? needTotalData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return needTotalData.get(position);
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
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HisDemandsModel.ListDemandBean demand = needTotalData.get(position);
        holder.tv_title.setText(demand.getName());
        // The price is turned into text with String.valueOf and kept in its own view, separate
        // from the unit.
        holder.tv_price.setText(String.valueOf(demand.getPrice()));
        holder.tv_units.setText(demand.getUnits());
        // The date column shows the demand's start time through getCreateFromLong, even though the
        // view is named for an update time.
        holder.tv_update_time.setText(DateHelper.getCreateFromLong(demand.getStartTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_units, tv_price, tv_update_time;
    }
}
