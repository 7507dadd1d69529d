/*
 * Shows type names in a grid and colours the entry at one index as selected. Both the names and
 * that index are set only through the constructor.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class TypeGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> typeNameList;
    /**
     * Compared against each row's position. A value outside 0..size-1, for example -1, leaves
     * every entry unselected.
     */
    private int selectedPosition;

    public TypeGridViewAdapter(Context context,List<String> typeNameList,int selectedPosition) {
        this.context = context;
        this.typeNameList=typeNameList;
        this.selectedPosition =selectedPosition;
    }

    @Override
    public int getCount() {
        return typeNameList!=null?typeNameList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return typeNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_type_grid, null);
            holder = new ViewHolder();
            holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_type.setText(typeNameList.get(position));
        // Both branches set a colour because views are recycled. A view that showed the selected
        // entry may be reused for another position, and it must lose the highlight.
        if (position==selectedPosition){
            holder.tv_type.setTextColor(convertView.getResources().getColor(R.color.type_word_selected));
        }else{
            holder.tv_type.setTextColor(convertView.getResources().getColor(R.color.type_word_unselected));
        }

        return convertView;
    }
    static class ViewHolder {
        TextView tv_type;
    }
}
