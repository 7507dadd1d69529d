/*
 * Shows the subcategories of one top-level category as tappable tags, each styled as selected or
 * unselected. Selection state is read by position from the booleenTags array passed by the caller.
 * Colors and backgrounds come from Constants arrays indexed by oneClass. A tap calls
 * dataCallBack.selectCallBack(oneClass, position) and restyles the tapped tag at once from the
 * boolean it returns, without redrawing the grid.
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
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

public class MyTagsGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index into the Constants tag color and background arrays, so it must be below their length.
     * It is also passed back in every selection callback.
     */
    private int oneClass;
    private YYUtils.DataCallBack dataCallBack;
    private List<TradeInfoModel.SubcatalogListBean> subCatalogList;
    /**
     * One flag per subcategory. It must have at least as many entries as subCatalogList, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] booleenTags;

    public MyTagsGridViewAdapter(Context context, int oneClass, YYUtils.DataCallBack dataCallBack,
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
            convertView = View.inflate(context, R.layout.item_tag_grid, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_type.setText(subCatalogList.get(position).getName());

        // Selected tags get white text on the selected background for this category; unselected
        // tags use the category's word color on the unselected background.
        if (booleenTags[position]) {
            holder.tv_type.setTextColor(Color.WHITE);
            holder.tv_type.setBackgroundResource(Constants.tagTypeSelectBGId[oneClass]);
        } else {
            holder.tv_type.setTextColor(context.getResources().getColor(Constants.tagClassWordColorId[oneClass]));
            holder.tv_type.setBackgroundResource(Constants.tagTypeUnSelectBGId[oneClass]);
        }

        final ViewHolder finalHolder = holder;
        holder.tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned boolean sets the tag's new look. This adapter never writes
                // booleenTags, so a later getView draws whatever that array holds.
                if (dataCallBack.selectCallBack(oneClass, position)) {
                    finalHolder.tv_type.setTextColor(Color.WHITE);
                    finalHolder.tv_type.setBackgroundResource(Constants.tagTypeSelectBGId[oneClass]);
                } else {
                    finalHolder.tv_type.setTextColor(context.getResources().getColor(Constants.tagClassWordColorId[oneClass]));
                    finalHolder.tv_type.setBackgroundResource(Constants.tagTypeUnSelectBGId[oneClass]);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tv_type;
    }
}
