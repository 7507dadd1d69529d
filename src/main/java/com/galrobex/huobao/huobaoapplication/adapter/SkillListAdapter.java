/*
 * Lists a user's skills, each row showing the skill name, its review status as a label, and its
 * image. refresh replaces the list and redraws; until then, getCount reports no rows.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.SkillModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SkillListAdapter extends BaseAdapter {
    private Context context;
    private List<SkillModel.SkillsBean> skills;
    public SkillListAdapter(Context context) {
        this.context = context;
    }
    public void refresh(List<SkillModel.SkillsBean> skills) {
        this.skills=skills;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return skills!=null?skills.size():0;
    }

    @Override
    public Object getItem(int position) {
        return skills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflation and child lookup happen only for new views. Recycled views reuse the
            // holder stored in their tag.
            convertView = View.inflate(context, R.layout.item_skill, null);
            holder = new ViewHolder();
            holder.tv_skillName=(TextView)convertView.findViewById(R.id.tv_skillName);
            holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
            holder.iv_skillImg= (ImageView)convertView.findViewById(R.id.iv_skillImg);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_skillName.setText(skills.get(position).getSkillName().toString());
        // Calling equals on the literal means a null status does not throw. The server values map
        // as follows: "wait" to 审核中, "pass" to 已通过, "reject" to 未通过. Any other value sets no text.
        if ("wait".equals(skills.get(position).getStatus())){
            holder.tv_state.setText("审核中");
        }else if ("pass".equals(skills.get(position).getStatus())){
            holder.tv_state.setText("已通过");
        }else if ("reject".equals(skills.get(position).getStatus())){
            holder.tv_state.setText("未通过");
        }
        // The relative image path is prefixed with the host. The placeholder drawable also stands
        // in when loading fails.
        Picasso.with(context)
                .load("http://shop.example"+skills.get(position).getImgUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into( holder.iv_skillImg);
        return convertView;
    }
    static class ViewHolder {
        TextView tv_skillName,tv_state;
        ImageView iv_skillImg;
    }
}
