/*
 * Lists only the demands whose status is "valid" and lets the user tick each one with a checkbox.
 * getCount counts the valid entries, and validIndex maps each visible position back to its index
 * in the full list, so getItem and getView skip the other entries. The caller-supplied arrDemandId
 * list is shared state: a row's checkbox starts checked when its id, wrapped in double quotes, is
 * in that list, and toggling adds or removes that quoted id. Each toggle also moves a running
 * counter up or down and commits it to the "soldOutCount" preferences.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyDemandSoldOutAdapter extends BaseAdapter{
    private Context context;
    /**
     * Full list, including entries that are not valid. It stays null until updateDataChanged runs,
     * and getCount reports 0 until then.
     */
    private List<MyDemandNewModel.ListDemandBean> listDemand;
    /**
     * Ids of ticked demands, each kept as the id wrapped in double quotes. The adapter edits this
     * same list object, so the caller sees every tick and untick.
     */
    private List<String> arrDemandId;

    /**
     * Starts at 0 for each adapter and is never read back from preferences; a tick raises it by
     * one and an untick lowers it by one.
     */
    private int soldOutNumber = 0;
    private SharedPreferences sp;

    public MyDemandSoldOutAdapter(Context context, List<String> arrDemandId) {
        this.context = context;
        this.arrDemandId = arrDemandId;
    }

    public void updateDataChanged(List<MyDemandNewModel.ListDemandBean> listDemand) {
        this.listDemand = listDemand;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (listDemand != null) {
            for (int i = 0; i < listDemand.size(); i++) {
                if ("valid".equals(listDemand.get(i).getStatus())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return listDemand.get(validIndex(position));
    }

    /**
     * Walks the full list, counting valid entries until the position-th one is reached. Example:
     * statuses [valid, sold, valid] and position 1 give i=0 (seen 0, not 1, so seen becomes 1),
     * then i=2 (seen 1 matches) and return 2. If no valid entry matches, the position itself is
     * returned.
     */
    private int validIndex(int position) {
        int seen = 0;
        for (int i = 0; i < listDemand.size(); i++) {
            if ("valid".equals(listDemand.get(i).getStatus())) {
                if (seen == position) {
                    return i;
                }
                seen++;
            }
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_demand_sold_out, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price_and_unit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
            viewHolder.checkbox_sold_out = (CheckBox) convertView.findViewById(R.id.checkbox_sold_out);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Resolved once here and captured by the listener, so a later toggle edits the id of the
        // entry this row showed when it was bound.
        final int index = validIndex(position);
        if ("valid".equals(listDemand.get(index).getStatus())) {
            viewHolder.tv_name.setText(listDemand.get(index).getName());
            viewHolder.tv_price_and_unit.setText(
                    listDemand.get(index).getPrice() + listDemand.get(index).getUnits());
            // Detach the old listener first, because setChecked on a recycled view would otherwise
            // fire the previous row's listener and change the counter and the id list.
            viewHolder.checkbox_sold_out.setOnCheckedChangeListener(null);
            // The lookup uses the quoted form, which matches how ids are added below.
            viewHolder.checkbox_sold_out.setChecked(
                    arrDemandId.contains("\"" + listDemand.get(index).getDemandId() + "\""));
            viewHolder.checkbox_sold_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle commits synchronously, so the stored count matches soldOutNumber
                    // after every change.
                    SharedPreferences preferences = context.getSharedPreferences("soldOutCount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (isChecked) {
                        soldOutNumber++;
                        editor.putInt("soldOutNumber", soldOutNumber);
                        editor.commit();

                        // Ticking appends without checking for an existing copy of the id.
                        arrDemandId.add("\""+listDemand.get(index).getDemandId()+"\"");
                    } else {
                        soldOutNumber--;
                        editor.putInt("soldOutNumber", soldOutNumber);
                        editor.commit();

                        // ids are stored wrapped in quotes
                        String quotedId = "\"" + listDemand.get(index).getDemandId() + "\"";
                        // Removes every copy of the quoted id. The i-- after a removal makes the
                        // loop recheck slot i, which now holds the element that shifted down.
                        for (int i = 0; i < arrDemandId.size(); i++) {
                            if (quotedId.equals(arrDemandId.get(i))) {
                                arrDemandId.remove(i);
                                i--;
                            }
                        }
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_price_and_unit;
        CheckBox checkbox_sold_out;
    }
}
