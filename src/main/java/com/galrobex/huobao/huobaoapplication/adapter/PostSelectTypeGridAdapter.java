/*
 * Grid of subcategory choices for one category on the posting screen. A selected cell shows white
 * text on the post_bg_color background, and other cells show black text on white. Selection is
 * read by position from the caller's booleenTags array. A tap only reports oneClass and position
 * to dataCallBack, so a cell's look changes only when getView runs again with an updated array.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

public class PostSelectTypeGridAdapter extends BaseAdapter{
    private Context context;
    /**
     * Used only as the first argument of the selection callback; the cell colors here do not
     * depend on it.
     */
    private int oneClass;
    private YYUtils.DataCallBack dataCallBack;
    private List<TradeInfoModel.SubcatalogListBean> subCatalogList;
    /**
     * Must have at least as many entries as subCatalogList, since getView indexes it by position.
     */
    private boolean[] booleenTags;

    public PostSelectTypeGridAdapter(Context context, int oneClass, YYUtils.DataCallBack dataCallBack,
                                     List<TradeInfoModel.SubcatalogListBean> subCatalogList, boolean[] booleenTags) {
        this.context = context;
        this.oneClass = oneClass;
        this.dataCallBack = dataCallBack;
        this.subCatalogList = subCatalogList;
        this.booleenTags = booleenTags;
    }

    @Override
    public int getCount() {
        return subCatalogList != null ? subCatalogList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return subCatalogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_post_type_grid, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_type.setText(subCatalogList.get(position).getName());

        if (booleenTags[position]) {
            holder.tv_type.setTextColor(Color.WHITE);
            holder.tv_type.setBackgroundColor(context.getResources().getColor(R.color.post_bg_color));
        } else {
            holder.tv_type.setTextColor(Color.parseColor("#000000"));
            holder.tv_type.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's return value is ignored here, unlike in the tag grid, so nothing
                // on screen changes until the grid is redrawn.
                dataCallBack.selectCallBack(oneClass, position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tv_type;
    }
}
