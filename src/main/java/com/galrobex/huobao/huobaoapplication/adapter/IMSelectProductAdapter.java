/*
 * Lists product entries in a ListView for single selection, showing each product's name, price
 * with units, evaluation count and end date, and marking one row as chosen. The caller supplies
 * data through updateDataChanged and moves the mark with setSelectedPosition; both redraw the
 * whole list, and getView reads selectedPosition on every bind to pick the selected or unselected
 * icon.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class IMSelectProductAdapter extends BaseAdapter {

    private Context context;
    private List<MyServiceNewModel.ListProductBean> myServiceList;

    //为了标示是否单选
    private int selectedPosition = -1;// 选中的位置

    public IMSelectProductAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<MyServiceNewModel.ListProductBean> myServiceList) {
        this.myServiceList = myServiceList;
        notifyDataSetChanged();
    }

    //为了标示是否选中的情况
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return myServiceList != null ? myServiceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only reached for positions below getCount, which is 0 while the list is null.
        return myServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when there is none to reuse;
        // AutoUtils.autoSize runs on new rows only, and reused rows return their cached views from
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_service, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
            holder.tv_evaluationCount = (TextView) convertView.findViewById(R.id.tv_evaluationCount);
            holder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //添加数据
        holder.tv_name.setText(myServiceList.get(position).getProduct().getName());
        // Price and units are joined with no separator, so price 50 and units "/h" give "50/h".
        holder.tv_price_and_unit.setText(myServiceList.get(position).getProduct().getPrice() + myServiceList.get(position).getProduct().getUnits());
        holder.tv_evaluationCount.setText(String.valueOf(myServiceList.get(position).getEvalCount()));
        holder.tv_endTime.setText("有效期至：" + DateHelper.getDDataFromLong(myServiceList.get(position).getProduct().getEndTime()));

        //是否选中
        if (position == selectedPosition) {
            holder.iv_select.setImageResource(R.mipmap.select_h);
        } else {
            holder.iv_select.setImageResource(R.mipmap.select_l);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;  //名称
        TextView tv_price_and_unit;  //价格+单位
        TextView tv_evaluationCount;  //评价数量
        TextView tv_endTime;  //结束时间
        ImageView iv_select;
    }
}
