/*
 * Renders the circles a user belongs to in a ListView: name, description, a rounded-corner avatar
 * loaded by Picasso, and a badge with the number of recently updated articles. updateData supplies
 * the list, and getView reuses rows through a tagged ViewHolder, rebinding every field on each
 * call, including whether the badge is visible.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyCircleAdapter extends BaseAdapter {

    private Context context;
    private List<MyCircleModel.CirclesBean> circles;

    public MyCircleAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<MyCircleModel.CirclesBean> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circles != null ? circles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_cirlce, null);
            holder = new ViewHolder();
            holder.tv_circle_name = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.tv_new_article = (TextView) convertView.findViewById(R.id.tv_new_article);
            holder.tv_circle_description = (TextView) convertView.findViewById(R.id.tv_circle_description);
            holder.ll_new_circle = (LinearLayout) convertView.findViewById(R.id.ll_new_circle);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_circle_name.setText(circles.get(position).getCircle().getName());
        // The badge shows only for a non-zero count and is set GONE otherwise, so a recycled row
        // does not carry over another circle's badge; a count of 3 shows "3篇更新".
        if (circles.get(position).getCountOfLatestUpdateArticle() != 0) {
            holder.ll_new_circle.setVisibility(View.VISIBLE);
            holder.tv_new_article.setText(circles.get(position).getCountOfLatestUpdateArticle() + "篇更新");
        } else {
            holder.ll_new_circle.setVisibility(View.GONE);
        }

        holder.tv_circle_description.setText(circles.get(position).getCircle().getDescription());

        // The avatar path is appended to a fixed host prefix; one placeholder image stands in both
        // while loading and on error.
        Picasso.with(context).load("http://api.example" + circles.get(position).getCircle().getAvatarUrl()).
                placeholder(R.mipmap.touxiang_home_not).
                error(R.mipmap.touxiang_home_not).
                transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Corners are rounded with radius 14; Picasso expects the source to be recycled
                // when a different bitmap is returned, and it is left alone when the same one
                // comes back.
                Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(source, 14f);
                if (bitmap != source) {
                    source.recycle();
                }
                return bitmap;
            }
            @Override
            public String key() {
                // Picasso adds this key to the request's cache key, so rounded results are cached
                // apart from untransformed loads of the same URL.
                return "change";
            }
        }).
                into(holder.iv_icon);

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_circle_name;  //圈子名字
        TextView tv_new_article;  //新文章更新
        TextView tv_circle_description;  //圈子描述
        LinearLayout ll_new_circle;
    }
}
