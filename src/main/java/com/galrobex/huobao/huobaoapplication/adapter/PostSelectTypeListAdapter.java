/*
 * Outer list for choosing post types. Each row shows a category's icon and name in the category's
 * color, followed by a nested grid of that category's subcategories. updateData replaces both the
 * categories and the matching grid adapters and then redraws. Row position indexes both lists and
 * the Constants icon and color arrays.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.view.MyGridView;

import java.util.List;

public class PostSelectTypeListAdapter extends BaseAdapter{
    private Context context;
    private List<TradeInfoModel> tradeInfos;
    /**
     * Must line up with tradeInfos one for one, since a row uses the adapter at its own position.
     */
    private List<PostSelectTypeGridAdapter> gridViewAdapters;

    public PostSelectTypeListAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<TradeInfoModel> tradeInfos, List<PostSelectTypeGridAdapter> gridViewAdapters) {
        this.tradeInfos = tradeInfos;
        this.gridViewAdapters = gridViewAdapters;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return tradeInfos != null ? tradeInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tradeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_post_type_list, null);
            holder = new ViewHolder();
            holder.iv_tagTitle = (ImageView) convertView.findViewById(R.id.iv_tagTitle);
            holder.tv_tagTitle = (TextView) convertView.findViewById(R.id.tv_tagTitle);
            holder.gv_Tag = (MyGridView) convertView.findViewById(R.id.gv_Tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Indexed by row position, so the number of categories must not exceed the length of the
        // Constants icon and color arrays.
        holder.iv_tagTitle.setImageResource(Constants.tagClassIconId[position]);
        holder.tv_tagTitle.setText(tradeInfos.get(position).getName());
        holder.tv_tagTitle.setTextColor(context.getResources().getColor(Constants.tagClassWordColorId[position]));

        // Reassigned on every bind so that a recycled row shows the grid of its current category
        // and not that of the row it last held.
        holder.gv_Tag.setAdapter(gridViewAdapters.get(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_tagTitle;
        TextView tv_tagTitle;
        MyGridView gv_Tag;
    }
}
