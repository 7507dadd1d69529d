/*
 * Lists the user's demands so one can be picked to send in chat, showing name, price with unit,
 * and expiry date beside a selection icon. A single selected index is kept; setSelectedPosition
 * moves it and redraws, so the chosen row shows select_h and every other row select_l. The list
 * starts null and comes in through updateDataChanged.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 聊天中发送需求：单选我的需求（同 IMSelectProductAdapter）
 */
public class IMSelectDemandAdapter extends BaseAdapter {
    private Context context;
    private List<MyDemandNewModel.ListDemandBean> myDemandList;
    /**
     * -1 means no row is selected, since no position equals it; the index is not reset when the
     * list changes, so a new list keeps the same position marked.
     */
    private int selectedPosition = -1;// 选中的位置

    public IMSelectDemandAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<MyDemandNewModel.ListDemandBean> myDemandList) {
        this.myDemandList = myDemandList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myDemandList != null ? myDemandList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return myDemandList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_service, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
            holder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyDemandNewModel.ListDemandBean demand = myDemandList.get(position);
        holder.tv_name.setText(demand.getName());
        // Price and units are joined with no separator between them.
        holder.tv_price_and_unit.setText(demand.getPrice() + demand.getUnits());
        // The end time is formatted by DateHelper.getDDataFromLong and prefixed with the "valid
        // until" label.
        holder.tv_endTime.setText("有效期至：" + DateHelper.getDDataFromLong(demand.getEndTime()));
        // The icon is chosen on every bind, so a recycled row never keeps the previous row's
        // selected state.
        holder.iv_select.setImageResource(position == selectedPosition ? R.mipmap.select_h : R.mipmap.select_l);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name, tv_price_and_unit, tv_endTime;
        ImageView iv_select;
    }
}
