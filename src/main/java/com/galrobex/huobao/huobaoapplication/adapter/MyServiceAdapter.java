/*
 * Shows the user's services in two layouts chosen by product status: entries with status "valid"
 * use a layout that adds an end-time line, and all others use a layout without it. getItemViewType
 * picks the type and getViewTypeCount reports two, so the list hands getView only recycled views
 * built for the same type, and the tag cast matches. updateDataChanged replaces the list and
 * triggers a redraw.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyServiceAdapter extends BaseAdapter{
    private Context context;
    /**
     * Null until updateDataChanged runs. getCount returns 0 meanwhile, so the list asks for no
     * rows that would read it.
     */
    private List<MyServiceNewModel.ListProductBean> myServiceList;
    /**
     * View type ids; they must stay 0 and 1, since the framework expects types in the range 0 to
     * getViewTypeCount() - 1.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    public MyServiceAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<MyServiceNewModel.ListProductBean> myServiceList) {
        this.myServiceList = myServiceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myServiceList != null ? myServiceList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any status other than exactly "valid", including null, gives TYPE_2.
        return "valid".equals(myServiceList.get(position).getProduct().getStatus()) ? TYPE_1 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0 and 1).
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return myServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned, and the other stays null. Each switch
        // below touches only the holder that matches the type.
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        // Computed once so that all three switches agree on the layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = View.inflate(context, R.layout.item_my_service_valid, null);
                    viewHolder1 = new ViewHolder1();

                    viewHolder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder1.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
                    viewHolder1.tv_evaluationCount = (TextView) convertView.findViewById(R.id.tv_evaluationCount);
                    viewHolder1.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);

                    convertView.setTag(viewHolder1);
                    AutoUtils.autoSize(convertView);
                    break;
                case TYPE_2:
                    convertView = View.inflate(context, R.layout.item_my_service_invalid, null);
                    viewHolder2 = new ViewHolder2();

                    viewHolder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder2.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
                    viewHolder2.tv_evaluationCount = (TextView) convertView.findViewById(R.id.tv_evaluationCount);

                    convertView.setTag(viewHolder2);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        } else {
            // A recycled view comes from a row of the same type, so its tag is the matching holder
            // class.
            switch (type) {
                case TYPE_1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_1:
                viewHolder1.tv_name.setText(myServiceList.get(position).getProduct().getName());
                viewHolder1.tv_price_and_unit.setText(
                        myServiceList.get(position).getProduct().getPrice() + myServiceList.get(position).getProduct().getUnits());
                // The count is turned into a String first, because TextView.setText with an int
                // treats the int as a string resource id.
                viewHolder1.tv_evaluationCount.setText(String.valueOf(myServiceList.get(position).getEvalCount()));
                // Only the valid layout has an end-time view. The product's end time is formatted
                // by DateHelper and placed after a fixed label.
                viewHolder1.tv_endTime.setText("有效期至：" + DateHelper.getDDataFromLong(myServiceList.get(position).getProduct().getEndTime()));
                break;
            case TYPE_2:
                viewHolder2.tv_name.setText(myServiceList.get(position).getProduct().getName());
                viewHolder2.tv_price_and_unit.setText(
                        myServiceList.get(position).getProduct().getPrice() + myServiceList.get(position).getProduct().getUnits());
                viewHolder2.tv_evaluationCount.setText(String.valueOf(myServiceList.get(position).getEvalCount()));
                break;
        }

        return convertView;
    }

    // 有效
    static class ViewHolder1 {
        TextView tv_name;
        TextView tv_price_and_unit;
        TextView tv_evaluationCount;
        /**
         * Present only in ViewHolder1, because the layout for other statuses has no end-time view.
         */
        TextView tv_endTime;
    }

    // 无效
    static class ViewHolder2 {
        TextView tv_name;
        TextView tv_price_and_unit;
        TextView tv_evaluationCount;
    }
}
