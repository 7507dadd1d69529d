/*
 * Shows the user's activities in a ListView, one row per MyActivityModel.DataBean with title,
 * signed-up count, maximum count, address and a date. updateDataChanged swaps the list and
 * redraws, and getView inflates item_my_activity only when there is no row to reuse, keeping the
 * looked-up views in a ViewHolder tag.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyActivityModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyActivityAdapter extends BaseAdapter {

    private Context context;
    private List<MyActivityModel.DataBean> myActivityModelList;

    public MyActivityAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<MyActivityModel.DataBean> myActivityModelList){
        this.myActivityModelList = myActivityModelList;
        notifyDataSetChanged();

    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows until data arrives.
        return myActivityModelList != null ? myActivityModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return myActivityModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are scaled with AutoUtils once at inflation; reused rows come back through the
        // tag with their views already found.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_activity, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_join_num = (TextView) convertView.findViewById(R.id.tv_join_num);
            holder.tv_maxe_num = (TextView) convertView.findViewById(R.id.tv_maxe_num);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //添加数据
        holder.tv_title.setText(myActivityModelList.get(position).getTitle());
        // Both counts pass through String.valueOf so setText always receives text.
        holder.tv_join_num.setText(String.valueOf(myActivityModelList.get(position).getSignCounts()));
        holder.tv_maxe_num.setText(String.valueOf(myActivityModelList.get(position).getCounts()));
        holder.tv_address.setText(myActivityModelList.get(position).getAddress());
        // The date column is filled from createTime, formatted by DateHelper.getDotDataFromLong.
        holder.tv_start_time.setText(DateHelper.getDotDataFromLong(myActivityModelList.get(position).getCreateTime()));

        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;  //标题
        TextView tv_join_num;   //参加人数
        TextView tv_maxe_num;   //最大人数
        TextView tv_address;   //地址
        TextView tv_start_time;   //开始时间
    }
}
