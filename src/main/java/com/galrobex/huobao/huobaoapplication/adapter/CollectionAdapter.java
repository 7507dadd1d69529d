/*
 * Shows a list of favourited entries, each built from either product or demand info, with an
 * optional checkbox per row for picking several at once. checkedList runs parallel to collections:
 * updateDataChanged replaces the data and refills checkedList with one false per entry, each row's
 * checkbox listener writes into it by position, and changeChecked overwrites all of it.
 * changeVisible shows or hides every checkbox together, and rows re-read checkedList whenever they
 * are rebound.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter{
    /**
     * A View visibility constant applied to every row's checkbox; GONE until changeVisible is
     * called.
     */
    private int visible = View.GONE;
    private boolean checked ;
    /**
     * One selection flag per index of collections; it has to be exactly as long as collections,
     * which updateDataChanged arranges each time data arrives.
     */
    public List<Boolean> checkedList = new ArrayList<>();
    private List<CollectionModel.CollectionsBean> collections = new ArrayList<>();
    private Context context;

    public CollectionAdapter(Context c) {
        this.context = c;

    }

    @Override
    public int getCount() {
        return collections!=null?collections.size():0;
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_collection, null);
            holder = new ViewHolder();
            holder.checkbox_collection = (CheckBox) convertView.findViewById(R.id.checkbox_collection);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
            holder.tv_evaluationCount = (TextView) convertView.findViewById(R.id.tv_evaluationCount);
            holder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkbox_collection.setVisibility(visible);
        // The listener is replaced before setChecked below, so any state change that setChecked
        // triggers is written to this row's own position, not to the position the recycled view
        // showed before.
        holder.checkbox_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedList.set(position,isChecked);
            }
        });
        if (holder.checkbox_collection.getVisibility() == View.VISIBLE) {
            holder.checkbox_collection.setChecked(checkedList.get(position));
        }else {
            // If the recycled checkbox was showing a tick, this call fires the new listener and
            // stores false for this position while the checkboxes are hidden.
            holder.checkbox_collection.setChecked(false);
        }
        // Product info takes priority; demand info is used only when product info is null, and
        // both branches fill the same four views.
        if (!"".equals(collections.get(position).getProductInfo())&&collections.get(position).getProductInfo()!=null) {
            holder.tv_name.setText(collections.get(position).getProductInfo().getName());
            holder.tv_price_and_unit.setText(collections.get(position).getProductInfo().getPrice()
                    + collections.get(position).getProductInfo().getUnits());
            holder.tv_evaluationCount.setText(collections.get(position).getEvaluationCount() + "条评论");
            //解析服务截止时间
            holder.tv_endTime.setText(DateHelper.getDDataFromLong(collections.get(position).getProductInfo().getEndTime()));
        }else if (!"".equals(collections.get(position).getDemandInfo())&&collections.get(position).getDemandInfo()!=null) {
            holder.tv_name.setText(collections.get(position).getDemandInfo().getName());
            holder.tv_price_and_unit.setText(collections.get(position).getDemandInfo().getPrice()
                    + collections.get(position).getDemandInfo().getUnits());
            holder.tv_evaluationCount.setText(collections.get(position).getEvaluationCount() + "条评论");
            holder.tv_endTime.setText(DateHelper.getDDataFromLong(collections.get(position).getDemandInfo().getEndTime()));
        }
        return convertView;
    }
    public void changeVisible(int v){
        visible = v;
        notifyDataSetChanged();
    }
    /**
     * Sets every entry in checkedList to the new state, then rebinds the visible rows.
     */
    public void changeChecked(boolean isChecked){
        checked = isChecked;
        for (int i = 0; i < checkedList.size(); i++) {
            checkedList.set(i, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * datas must be non-null, because its size is read to rebuild checkedList; the list itself is
     * kept by reference.
     */
    public void updateDataChanged(List<CollectionModel.CollectionsBean> datas){

        this.collections = datas;
        checkedList.clear();
        for (int i = 0; i < datas.size(); i++) {
            checkedList.add(false);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder{
        CheckBox checkbox_collection;
        TextView tv_name;
        TextView tv_price_and_unit;
        TextView tv_evaluationCount;
        TextView tv_endTime;

    }
}
