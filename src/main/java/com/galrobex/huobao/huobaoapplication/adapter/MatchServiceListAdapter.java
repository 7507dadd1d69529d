/*
 * Binds matched service offers to ListView rows: a provider avatar loaded with Picasso, a sex
 * badge, nickname, price with units, service name and finished-order count. Data arrives through
 * updateData, and getView reuses rows through a tagged ViewHolder, rebinding every field on each
 * call. Tapping the avatar opens HisHomePageREActivity with the offer's userId passed as the
 * "userId" extra.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MatchServiceListAdapter extends BaseAdapter {

    private Context context;
    private List<ServiceModel.FindContentsBean> allServiceData;
    private SharedPreferences sp;

    public MatchServiceListAdapter(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);

    }

    public void updateData(List<ServiceModel.FindContentsBean> allServiceData) {
        this.allServiceData = allServiceData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allServiceData != null ? allServiceData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allServiceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.match_service_list_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.tv_finishedOrderNum = (TextView) convertView.findViewById(R.id.tv_finishedOrderNum);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //数据适配
        //装头像
        String[] arrImages = allServiceData.get(position).getProductInfo().getImgUrl().split(";");

        // The path is appended to a fixed host prefix; the same placeholder image covers both
        // loading and failure.
        Picasso.with(context).load("http://api.example" + arrImages[0]).placeholder(R.mipmap.need_placeholde).
                error(R.mipmap.need_placeholde).
                into(holder.iv_icon);

        //点击头像，跳转到个人主页
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HisHomePageREActivity.class);
                intent.putExtra("userId", allServiceData.get(position).getProductInfo().getUserId());
                context.startActivity(intent);
            }
        });

        //性别
        if ("男".equals(allServiceData.get(position).getSex())) {
            holder.iv_sex.setVisibility(View.VISIBLE);
            holder.iv_sex.setImageResource(R.mipmap.man_fx);
        } else if ("女".equals(allServiceData.get(position).getSex())) {
            holder.iv_sex.setVisibility(View.VISIBLE);
            holder.iv_sex.setImageResource(R.mipmap.women_fx);
        } else {
            holder.iv_sex.setVisibility(View.INVISIBLE);
        }
        //昵称
        if (allServiceData.get(position).getNickName() != null) {
            holder.tv_name.setText(allServiceData.get(position).getNickName());
        } else {
            holder.tv_name.setText("");
        }
        //价格
        if (allServiceData.get(position).getProductInfo().getUnits() != null) {
            holder.tv_price.setText(allServiceData.get(position).getProductInfo().getPrice() + allServiceData.get(position).getProductInfo().getUnits());
        } else {
            holder.tv_price.setText("");
        }
        //服务名称
        if (allServiceData.get(position).getProductInfo().getName() != null) {
            holder.tv_service_name.setText(allServiceData.get(position).getProductInfo().getName());
        } else {
            holder.tv_service_name.setText("");
        }
        //成交数量
        holder.tv_finishedOrderNum.setText("" + allServiceData.get(position).getFinishedOrderNum());

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_icon;  //头像
        ImageView iv_sex;   //性别
        TextView tv_name;   //名称
        TextView tv_price;   //价格
        TextView tv_service_name;   //服务名称
        TextView tv_finishedOrderNum;   //服务完成次数
    }
}
