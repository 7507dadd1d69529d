/*
 * Lists places the user searched before, showing only the address text and never more rows than
 * the limit given to the constructor.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityAddressModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择活动地点：搜索过的地点（最多显示 limit 条）
 */
public class searchPlaceHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<ActivityAddressModel> addressList;

    private int limit;

    public searchPlaceHistoryAdapter(Context context, ArrayList<ActivityAddressModel> addressList, int limit) {
        this.context = context;
        this.addressList = addressList;
        this.limit = limit;
    }

    @Override
    public int getCount() {
        // Caps the row count: with 8 saved addresses and a limit of 5, only positions 0 to 4 are
        // ever bound. A null list gives 0 rows.
        return addressList != null ? Math.min(addressList.size(), limit) : 0;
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
            // The tag holds the address TextView itself rather than a holder object, so a recycled
            // row needs only a cast to rebind. Scaling is applied once, here, on first inflation.
            convertView.setTag(convertView.findViewById(R.id.tv_name));
            AutoUtils.autoSize(convertView);
        }
        ((TextView) convertView.getTag()).setText(addressList.get(position).getAddress());
        return convertView;
    }
}
