/*
 * Binds help-request rows: round avatar, sex icon, certification badge, nickname, price with units
 * and demand name, from the AskingHelpContentsBean at each position. updateData swaps the list and
 * refreshes; a null list gives zero rows. Avatar taps open HisHomePageREActivity with the user id
 * from that row's demand info.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.model.HelpModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HelpListAdapter extends BaseAdapter {
    private Context context;
    private List<HelpModel.AskingHelpContentsBean> allHelpData;
    private String[] imgPaths;
    private String[] bigImagePaths;

    public HelpListAdapter(Context context) {
        this.context = context;
    }
    /**
     * The list is kept, not copied, so later changes the caller makes to it show up on the next
     * rebind.
     */
    public void updateData(List<HelpModel.AskingHelpContentsBean> allHelpData){
        this.allHelpData = allHelpData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allHelpData!=null?allHelpData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return allHelpData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookups run only for a fresh row; a recycled row reuses the holder
        // kept in its tag, and AutoUtils.autoSize scales a new layout once.
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.help_list_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);            holder.iv_attestation = (ImageView) convertView.findViewById(R.id.iv_attestation);
            holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The avatar path is appended to a fixed image host prefix; the Transformation replaces
        // the download with a round copy, and Picasso shows the user icon while loading and on
        // failure.
        String imgUrl = "http://images.example"+allHelpData.get(position).getAvtarUrl();
        Picasso.with(context).load(imgUrl)
                .placeholder(R.mipmap.user_icon)
                .error(R.mipmap.user_icon)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(final Bitmap source) {
                        Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);
                        if (roundBitmap!= source){
                            //这里释放资源，返回的是新申请的bitmap，该Transformation中回收原始的bitmap
                            source.recycle();
                        }
                        return roundBitmap;
                    }

                    @Override
                    public String key() {
                        return "change";
                    }
                }).into(holder.iv_icon);
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HisHomePageREActivity.class);
                // Demand info is dereferenced without a null check here and in the price and name
                // lines, so every entry needs it.
                intent.putExtra("userId",allHelpData.get(position).getDemandInfo().getUserId());
                context.startActivity(intent);
            }
        });

        // A null sex skips the comparisons below; like an unrecognised value it hides the icon
        // with GONE, which also removes its space.
        if (allHelpData.get(position).getSex()!=null) {
            // Logs each non-null sex value at info level under this tag on every bind.
            Log.i("HELP_LIST_ADAPTER",allHelpData.get(position).getSex());
            if (allHelpData.get(position).getSex().equals("男")) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageResource(R.mipmap.man_fx);
            }else if (allHelpData.get(position).getSex().equals("女")) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageResource(R.mipmap.women_fx);
            }else {
                holder.iv_sex.setVisibility(View.GONE);
            }
        }else {
            holder.iv_sex.setVisibility(View.GONE);
        }


        // Every row gets one of the two badge images, so a recycled row never keeps the previous
        // row's badge.
        if (allHelpData.get(position).isCertified()){
            holder.iv_attestation.setImageResource(R.mipmap.desired_havename);
        }else {
            holder.iv_attestation.setImageResource(R.mipmap.desired_noname);
        }
        // Each text view is set on every bind, to an empty string when its field is null, so
        // recycled rows show no leftover text.
        if (allHelpData.get(position).getNickName()!=null) {
            holder.tv_nickName.setText(allHelpData.get(position).getNickName());
        }else {
            holder.tv_nickName.setText("");
        }
        // The price text is shown only when units is non-null, and price and units are joined with
        // no separator.
        if (allHelpData.get(position).getDemandInfo().getUnits()!=null) {
            holder.tv_price.setText(allHelpData.get(position).getDemandInfo().getPrice() + allHelpData.get(position).getDemandInfo().getUnits());
        }else {
            holder.tv_price.setText("");
        }
        if (allHelpData.get(position).getDemandInfo().getName()!=null) {
            holder.tv_service_name.setText(allHelpData.get(position).getDemandInfo().getName());
        }else {
            holder.tv_service_name.setText("");
        }


        return convertView;
    }



    static class ViewHolder{
        ImageView iv_icon;
        ImageView iv_sex;
        ImageView iv_attestation;
        TextView tv_nickName;
        TextView tv_price;
        TextView tv_service_name;
    }

}
