/*
 * Feeds a list of article entries to a ListView-style adapter, one row per entry, showing the
 * title, read and like counts, and update time. The list starts null and is replaced as a whole
 * through updateData, which redraws the list; getCount treats null as empty. getView reuses
 * recycled row views and keeps their child views in a tagged holder, so the lookups run once per
 * inflated row.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisArticleModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HisArticlesAdapter extends BaseAdapter {

    private Context context;
    private List<HisArticleModel.Articles>articleTotalData;
    public HisArticlesAdapter(Context context){
        this.context=context;
    }

    public void updateData(List<HisArticleModel.Articles>articles){
        this.articleTotalData =articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articleTotalData!=null?articleTotalData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return articleTotalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order and change when updateData
        // reorders entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row: inflate it, find its children once and store them as the view's tag
        // for later reuse.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_homepage_articles,null);
            holder=new ViewHolder();
            holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_read_like_count=(TextView)convertView.findViewById(R.id.tv_read_like_count);
            holder.tv_update_time=(TextView)convertView.findViewById(R.id.tv_update_time);

            convertView.setTag(holder);
            // Scaling runs only when a row is first inflated; recycled rows keep the sizes already
            // applied.
            AutoUtils.autoSize(convertView);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(articleTotalData.get(position).getArticle().getTitle());
        // Builds text such as "阅读12 · 喜欢3" from read count 12 and favor count 3.
        holder.tv_read_like_count.setText("阅读"+articleTotalData.get(position).getReadCount()+" · "+"喜欢"+articleTotalData.get(position).getFavorCount());
        holder.tv_update_time.setText(DateHelper.getSDataFromLong(articleTotalData.get(position).getArticle().getUpdateTime()));

        return convertView;
    }


    static class ViewHolder{
        TextView tv_title;
        TextView tv_read_like_count;//阅读，喜欢数
        TextView tv_update_time;//更新时间
    }
}
