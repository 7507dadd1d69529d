/*
 * Binds the service listing rows: round avatar, sex icon, nickname, certified skill, price with
 * units, service name and a finished-order count, all read from the FindContentsBean at that
 * position. Data arrives through updateData or clearData and is held by reference. Tapping an
 * avatar opens HisHomePageREActivity for the user id in that row's product info. The login
 * preferences are opened at construction and read by the private isLogged check.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FindListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData or clearData is called; getCount then reports zero, and getItem must
     * not be called.
     */
    private List<ServiceModel.FindContentsBean> allServiceData;
    private String[] imgPaths;
    private String[] bigImagePaths;
    private SharedPreferences sp;
    private YYUtils.CollectionCallBack collectionCallBack;


    public FindListAdapter(Context context) {
        this.context = context;
        // Both constructors open the same private preferences file.
        sp = context.getSharedPreferences("loginUser",Context.MODE_PRIVATE);

    }

    public FindListAdapter(Context context, YYUtils.CollectionCallBack collectionCallBack) {
        this.context = context;
        this.collectionCallBack = collectionCallBack;
        sp = context.getSharedPreferences("loginUser",Context.MODE_PRIVATE);

    }

    public void updateData(List<ServiceModel.FindContentsBean> allServiceData){
        this.allServiceData = allServiceData;
        notifyDataSetChanged();
    }
    /**
     * Same assignment as updateData, but notifyDataSetInvalidated tells attached views the old
     * data is no longer valid rather than just changed.
     */
    public void clearData(List<ServiceModel.FindContentsBean> allServiceData){
        this.allServiceData = allServiceData;
        notifyDataSetInvalidated();
    }


    @Override
    public int getCount() {
        return allServiceData!=null?allServiceData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return allServiceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookups happen only for a fresh row; recycled rows reuse the holder
        // stored in the tag, and AutoUtils.autoSize scales each new layout once.
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.find_list_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.tv_finishedOrderNum = (TextView) convertView.findViewById(R.id.tv_finishedOrderNum);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar path is appended to a fixed image host; ImageUtils.getRoundBitmap rounds it,
        // and the user icon shows while loading and on failure.
        String imgUrl = "http://images.example"+allServiceData.get(position).getAvtarUrl();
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
                // getProductInfo() is read without a null check here and in the price and name
                // lines below, so every entry needs product info.
                intent.putExtra("userId",allServiceData.get(position).getProductInfo().getUserId());
                context.startActivity(intent);
            }
        });

        // Comparing from the literal side sends a null sex to the last branch; unknown values use
        // INVISIBLE, which keeps the icon's space.
        if ("男".equals(allServiceData.get(position).getSex())) {
            holder.iv_sex.setVisibility(View.VISIBLE);
            holder.iv_sex.setImageResource(R.mipmap.man_fx);
        }else if ("女".equals(allServiceData.get(position).getSex())) {
            holder.iv_sex.setVisibility(View.VISIBLE);

            holder.iv_sex.setImageResource(R.mipmap.women_fx);
        }else {
            holder.iv_sex.setVisibility(View.INVISIBLE);
        }

        // A null field clears the text of that view.
        if (allServiceData.get(position).getNickName()!=null) {
            holder.tv_name.setText(allServiceData.get(position).getNickName());
        } else {
            holder.tv_name.setText("");
        }
        // Only units is checked; price and units are joined with no separator, e.g. price 30 and
        // units "/h" give "30/h".
        if (allServiceData.get(position).getProductInfo().getUnits()!=null) {
            holder.tv_price.setText(allServiceData.get(position).getProductInfo().getPrice() + allServiceData.get(position).getProductInfo().getUnits());
        } else {
            holder.tv_price.setText("");
        }
        if (allServiceData.get(position).getCertiSkillName()!=null) {
            holder.tv_skill.setText(allServiceData.get(position).getCertiSkillName());
        } else {
            holder.tv_skill.setText("");
        }
        if (allServiceData.get(position).getProductInfo().getName()!=null) {
            holder.tv_service_name.setText(allServiceData.get(position).getProductInfo().getName());
        } else {
            holder.tv_service_name.setText("");
        }
        // The finished-order number is placed between two fixed pieces of text.
        holder.tv_finishedOrderNum.setText("帮助过"+ allServiceData.get(position).getFinishedOrderNum() + "人");



        return convertView;
    }


    static class ViewHolder{
        ImageView iv_icon;
        ImageView iv_sex;
        TextView tv_skill;
        TextView tv_name;
        TextView tv_price;
        TextView tv_service_name;
        TextView tv_finishedOrderNum;
    }

    private boolean isLogged(){
        // A missing retMsg defaults to an empty string, so only the exact stored success message
        // counts as logged in; any other text gives false.
        if (sp.getString("retMsg","").equals("Login success.")){
            return true;
        }else {
            return false;
        }
    }

}
