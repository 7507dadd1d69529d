/*
 * Shows location suggestions from the AMap search library, one row per Tip with its name and
 * address. The list is fixed when the adapter is built, since nothing here replaces it.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 选择活动地点：输入提示（名称 + 地址）
 */
public class InputTipsAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, which shows as no rows.
     */
    private List<Tip> tipList;

    public InputTipsAdapter(Context context, List<Tip> tipList) {
        this.context = context;
        this.tipList = tipList;
    }

    @Override
    public int getCount() {
        return tipList != null ? tipList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Shares the item_place layout with the history-address list but fills both its name
            // and address views.
            convertView = View.inflate(context, R.layout.item_place, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(tipList.get(position).getName());
        holder.tv_address.setText(tipList.get(position).getAddress());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name, tv_address;
    }
}
