/*
 * Fills the circle member grid with a circular avatar and nickname per user. Data arrives through
 * updateData; until then the grid is empty. Avatars are relative paths on a fixed image host
 * prefix, loaded by Glide with the default user icon as placeholder and error image.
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
import com.galrobex.huobao.huobaoapplication.model.CircleMemberModel;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 圈子成员网格（同 CircleMemberAdapter 的格子）
 */
public class MemberGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData is called; getCount reports 0 in that state.
     */
    private List<CircleMemberModel.Users> circleMemberModels;

    public MemberGridAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<CircleMemberModel.Users> data) {
        this.circleMemberModels = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circleMemberModels != null ? circleMemberModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return circleMemberModels.get(position);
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
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled cells reuse holder.iv_head, and Glide replaces the earlier request on that view
        // before loading this user's avatar.
        Glide.with(context).load("http://images.example" + circleMemberModels.get(position).getUserAvatarUrl())
                .placeholder(R.mipmap.user_icon)
                .error(R.mipmap.user_icon)
                .transform(new GlideCircleTransform(context))
                .into(holder.iv_head);
        holder.tv_name.setText(circleMemberModels.get(position).getUserNickName());
        return convertView;
    }

    /**
     * Caches the avatar and name views of each inflated cell.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
    }
}
