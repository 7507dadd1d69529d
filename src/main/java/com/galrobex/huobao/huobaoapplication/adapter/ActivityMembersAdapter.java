/*
 * Fills a grid of activity members, each cell holding a circular avatar and a nickname. The avatar
 * address is the member's relative picture path appended to a fixed host prefix and loaded by
 * Glide, with the default user icon shown while loading and on error. updateData replaces the list
 * and redraws the grid.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityMemberModel;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 活动报名成员网格
 */
public class ActivityMembersAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until a list is passed in; getCount then reports zero cells.
     */
    private List<ActivityMemberModel.DataBean> membersInfo;

    public ActivityMembersAdapter(Context context, List<ActivityMemberModel.DataBean> membersInfo) {
        this.context = context;
        this.membersInfo = membersInfo;
    }

    public void updateData(List<ActivityMemberModel.DataBean> data) {
        this.membersInfo = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return membersInfo != null ? membersInfo.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return membersInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_member, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
            // Scaling is applied once when a cell is inflated; recycled cells were already scaled
            // and skip this.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Loading into the holder's reused ImageView lets Glide replace any earlier request on a
        // recycled cell, so an old avatar doesn't land in a new position.
        Glide.with(context).load("http://huobao.example" + membersInfo.get(position).getHeadPitureUrl())
                .placeholder(R.mipmap.user_icon)
                .error(R.mipmap.user_icon)
                .transform(new GlideCircleTransform(context))
                .into(holder.iv_head);
        holder.tv_name.setText(membersInfo.get(position).getNickName());
        return convertView;
    }

    /**
     * Keeps the avatar and name views of each inflated cell so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
    }
}
