/*
 * Lists addresses used by earlier activities, one text row per entry showing only its address.
 * updateData swaps in a new list and redraws; a null list shows as empty.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityHistoryAddressModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 选择活动地点：以前活动用过的地址
 */
public class ActivityHistoryAddressAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null: getCount treats null as zero rows, so getItem and getView are never reached
     * without data.
     */
    private List<ActivityHistoryAddressModel.DataBean> addressList;

    public ActivityHistoryAddressAdapter(Context context, List<ActivityHistoryAddressModel.DataBean> addressList) {
        this.context = context;
        this.addressList = addressList;
    }

    public void updateData(List<ActivityHistoryAddressModel.DataBean> addressList) {
        this.addressList = addressList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addressList != null ? addressList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_place, null);
            // The name TextView itself is kept as the tag instead of a holder, so a recycled row
            // reaches it through getTag with no second lookup.
            convertView.setTag(convertView.findViewById(R.id.tv_name));
            AutoUtils.autoSize(convertView);
        }
        ((TextView) convertView.getTag()).setText(addressList.get(position).getAddress());
        return convertView;
    }
}
