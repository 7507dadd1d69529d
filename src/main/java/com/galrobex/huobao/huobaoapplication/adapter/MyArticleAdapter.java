/*
 * Lists the user's own articles with title, a read and like count line, and the last update time
 * formatted by DateHelper.getSDataFromLong. The list is null until updateDataChanged sets it, and
 * each call replaces it as a whole and redraws.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ArticleListDataModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 我的文章
 */
public class MyArticleAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleListDataModel.ArticlesBean> articles;

    public MyArticleAdapter(Context context) {
        this.context = context;
    }

    public void updateDataChanged(List<ArticleListDataModel.ArticlesBean> data) {
        this.articles = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles != null ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homepage_articles, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_read_like_count = (TextView) convertView.findViewById(R.id.tv_read_like_count);
            holder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArticleListDataModel.ArticlesBean article = articles.get(position);
        // Each entry needs a non-null getArticle(), or binding this row throws.
        holder.tv_title.setText(article.getArticle().getTitle());
        // For example readCount 8 and favorCount 2 show as "阅读8 · 喜欢2", with no space after either
        // label.
        holder.tv_read_like_count.setText("阅读" + article.getReadCount() + " · " + "喜欢" + article.getFavorCount());
        // The date shown is the article's update time, not its creation time.
        holder.tv_update_time.setText(DateHelper.getSDataFromLong(article.getArticle().getUpdateTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_read_like_count, tv_update_time;
    }
}
