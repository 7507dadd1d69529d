/*
 * Lists circles, each with a checkbox that reflects and edits a selection held in circleIdList.
 * The caller passes that list in and it is changed in place. Each bind checks the box when the
 * circle's id is in the list. Toggling a box adds or removes the id and writes a running count to
 * the "choosedCircleCount" preferences.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.AllCircleModel;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ChooseCircleListAdapter extends BaseAdapter{

    private Context context;
    /**
     * Starts at zero for each adapter instance, moves by one per user toggle, and is written to
     * preferences after every change.
     */
    private int choosedCircleNumber=0;
    private List<AllCircleModel.Circles> allCircleModels;
    /**
     * The caller's own list; adds and removes here are visible to whoever passed it in.
     */
    private List<Integer> circleIdList;

    public ChooseCircleListAdapter(Context context, List<Integer> circleIdList) {
        this.context = context;
        this.circleIdList = circleIdList;
    }

    public void updateData(List<AllCircleModel.Circles> allCircleModels) {
        this.allCircleModels = allCircleModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allCircleModels != null ? allCircleModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allCircleModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_circle, null);
            holder = new ViewHolder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_member_count = (TextView) convertView.findViewById(R.id.tv_member_count);
            holder.cb_choose_circle = (CheckBox) convertView.findViewById(R.id.cb_choose_circle);

            convertView.setTag(holder);

            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(context).load("http://shop.example" + allCircleModels.get(position).getCircle().getAvatarUrl()).placeholder(R.mipmap.touxiang_home_not).error(R.mipmap.touxiang_home_not).into(holder.iv_pic);
        holder.tv_title.setText(allCircleModels.get(position).getCircle().getName());
        holder.tv_desc.setText(allCircleModels.get(position).getCircle().getDescription());
        holder.tv_member_count.setText(allCircleModels.get(position).getCountOfPerson()+"人已加入");

        // The old listener is cleared before setChecked, so restoring a recycled row's state does
        // not fire the previous row's handler and change the count or the list.
        holder.cb_choose_circle.setOnCheckedChangeListener(null);
        holder.cb_choose_circle.setChecked(false);
        // The box ends up checked if the circle's id appears anywhere in the selection list.
        for (int i = 0; i <circleIdList.size() ; i++) {
            if(circleIdList.get(i)==allCircleModels.get(position).getCircle().getId()){
                holder.cb_choose_circle.setChecked(true);
            }
        }

        holder.cb_choose_circle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is committed synchronously under the "choosedCircleNumber" key.
                SharedPreferences mSharedPreferences = context.getSharedPreferences("choosedCircleCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                if(isChecked){
                    choosedCircleNumber++;
                    editor.putInt("choosedCircleNumber",choosedCircleNumber);
                    editor.commit();
                    circleIdList.add(allCircleModels.get(position).getCircle().getId());
                }else{
                    choosedCircleNumber--;
                    editor.putInt("choosedCircleNumber",choosedCircleNumber);
                    editor.commit();
                    // Removes every occurrence of the id, and i-- offsets the shift after each
                    // removal. For [3,5,5] removing 5: at i=1 it becomes [3,5] with i back to 0,
                    // then i=1 removes again to give [3].
                    for (int i = 0; i <circleIdList.size() ; i++) {
                        if(circleIdList.get(i)==allCircleModels.get(position).getCircle().getId()){
                            circleIdList.remove(i);
                            i--;
                        }
                    }
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_pic;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_member_count;
        CheckBox cb_choose_circle;
    }
}
