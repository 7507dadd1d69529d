/*
 * Shows rows of circle articles: author avatar and nickname, article title, and a combined read
 * and like line. The list starts null and arrives through updateData, so nothing shows until data
 * is set. Avatars are relative paths joined to a fixed host prefix and drawn circular by Glide.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ArticleListModel;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 圈子文章列表（同 CircleArticleAdapter 的行）
 */
public class CircleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until the first updateData call; getCount returns 0 in that state.
     */
    private List<ArticleListModel.ContentsBean> articleListModels;

    public CircleListAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<ArticleListModel.ContentsBean> data) {
        this.articleListModels = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articleListModels != null ? articleListModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articleListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_circle_list, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_like_count = (TextView) convertView.findViewById(R.id.tv_like_count);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's item is fetched once and reused for every field below.
        ArticleListModel.ContentsBean content = articleListModels.get(position);
        // The item's avatar path is appended as is to the prefix; the default user icon shows
        // while loading and when loading fails.
        Glide.with(context).load("http://shop.example" + content.getAuthorAvatarUrl())
                .placeholder(R.mipmap.user_icon)
                .error(R.mipmap.user_icon)
                .transform(new GlideCircleTransform(context))
                .into(holder.iv_head);
        holder.tv_name.setText(content.getAuthorNickName());
        // Each item needs a non-null getArticle(), or binding this row throws.
        holder.tv_title.setText(content.getArticle().getTitle());
        // For example readCount 12 and countFavor 3 show as "阅读 12 · 喜欢 3".
        holder.tv_like_count.setText("阅读 " + content.getReadCount() + " · 喜欢 " + content.getCountFavor());
        return convertView;
    }

    /**
     * Holds the four row views so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_title, tv_like_count;
    }
}
