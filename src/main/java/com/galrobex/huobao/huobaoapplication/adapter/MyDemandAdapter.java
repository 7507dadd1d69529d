/*
 * Lists the user's demands in a ListView with two row layouts chosen by status. getItemViewType
 * maps status "valid" to TYPE_1, which uses item_my_demand_valid and also shows an end date, and
 * maps every other status to TYPE_2, which uses item_my_demand_invalid with name and price only.
 * getView creates or recovers the holder matching the row's type, then binds through the same type
 * switch; updateDataChanged replaces the list and redraws.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyDemandAdapter extends BaseAdapter {

    private List<MyDemandNewModel.ListDemandBean> listDemand;
    private Context context;
    /**
     * ListView requires view types from 0 to getViewTypeCount() - 1, and these two values fill
     * that range.
     */
    private final int TYPE_1 = 0, TYPE_2 = 1;

    public MyDemandAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<MyDemandNewModel.ListDemandBean> listDemand) {
        this.listDemand = listDemand;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDemand != null ? listDemand.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal sends a null status to TYPE_2 instead of failing.
        return "valid".equals(listDemand.get(position).getStatus()) ? TYPE_1 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return; adding a type means
        // raising this and adding cases to each switch in getView.
        return 2;//如有多种类型修改返回值即可
    }

    @Override
    public Object getItem(int position) {
        return listDemand.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for the row's type gets assigned; the other stays null and is not used
        // in that call.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        //重复判断
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = View.inflate(context, R.layout.item_my_demand_valid, null);
                    holder1 = new ViewHolder1();
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
                    holder1.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
                    convertView.setTag(holder1);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    convertView = View.inflate(context, R.layout.item_my_demand_invalid, null);
                    holder2 = new ViewHolder2();
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
                    convertView.setTag(holder2);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else {
            // ListView hands back a convertView only from the same view type, so the tag holds the
            // holder class this case casts to.
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        //对数据进行绑定
        switch (type) {
            case TYPE_1:
                holder1.tv_name.setText(listDemand.get(position).getName());
                // Price and units are joined with no separator, so 200 and "/month" give
                // "200/month".
                holder1.tv_price_and_unit.setText(listDemand.get(position).getPrice() + listDemand.get(position).getUnits());
                // Only valid demands show the expiry date, formatted by
                // DateHelper.getDDataFromLong from endTime.
                holder1.tv_endTime.setText("有效期至：" + DateHelper.getDDataFromLong(listDemand.get(position).getEndTime()));
                break;
            case TYPE_2:
                holder2.tv_name.setText(listDemand.get(position).getName());
                holder2.tv_price_and_unit.setText(listDemand.get(position).getPrice() + listDemand.get(position).getUnits());
                break;
        }
        return convertView;

    }

    static class ViewHolder1 {
        TextView tv_name;  //名称
        TextView tv_price_and_unit;  //价格+单位
        TextView tv_endTime;  //结束时间
    }

    static class ViewHolder2 {
        TextView tv_name;  //名称
        TextView tv_price_and_unit;  //价格+单位
    }
}
