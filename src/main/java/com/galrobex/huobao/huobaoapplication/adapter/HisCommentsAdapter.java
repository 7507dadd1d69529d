/*
 * Feeds a list of comment records to a ListView-style adapter, filling each row with avatar, name,
 * time, rating and comment text. The list starts null and updateData swaps it and redraws;
 * getCount treats null as empty. getView reuses recycled rows through a tagged holder and loads
 * each avatar with Picasso, using an inline transformation that turns the bitmap round.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisCommentModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HisCommentsAdapter extends BaseAdapter {

    private Context context;
    private List<HisCommentModel.EvaluationContentsBean> commentTotalData;
    public HisCommentsAdapter(Context context){
        this.context=context;
    }

    public void updateData(List<HisCommentModel.EvaluationContentsBean>comments){
        this.commentTotalData =comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentTotalData!=null?commentTotalData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return commentTotalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it follows list order rather than the comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HisCommentsAdapter.ViewHolder holder;
        // Only a fresh row is inflated and searched; a recycled one brings its holder back from
        // the tag.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_homepage_comments,null);
            holder=new HisCommentsAdapter.ViewHolder();
            holder.iv_icon=(ImageView)convertView.findViewById(R.id.iv_icon);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_comment_time=(TextView)convertView.findViewById(R.id.tv_comment_time);
            holder.rb_star=(RatingBar)convertView.findViewById(R.id.rb_star);
            holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
            // Screen scaling runs once per inflated row, not on each reuse.
            AutoUtils.autoSize(convertView);
        }else {
            holder= (HisCommentsAdapter.ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(commentTotalData.get(position).getNickName());
        // Dates here go through getSDataFromLong, a different DateHelper format from the
        // RecyclerView comment adapter.
        holder.tv_comment_time.setText(DateHelper.getSDataFromLong(commentTotalData.get(position).getEvalTime()));
        holder.rb_star.setRating(commentTotalData.get(position).getStar());
        holder.tv_comment.setText(commentTotalData.get(position).getEvaluation());

        //加载圆形头像
        Picasso.with(context)
                .load("http://avatars.example"+commentTotalData.get(position).getAvtarUrl())
                .placeholder(R.mipmap.touxiang_home_not)//预加载
                .error(R.mipmap.touxiang_home_not)//错误
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // The avatar base address plus the record's path is loaded with the
                        // default avatar shown while loading and on error; the inline
                        // transformation then rounds the bitmap through ImageUtils.getRoundBitmap.
                        Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);//圆形头像
                        // Picasso expects a transformation to recycle the input when it returns a
                        // new bitmap; the check avoids recycling the bitmap that is being returned
                        // if getRoundBitmap hands back the same instance.
                        if (roundBitmap != source) {
                            source.recycle();
                        }
                        return roundBitmap;
                    }
                    @Override
                    public String key() {
                        // Picasso uses this key in the cache key of the transformed image, so
                        // every load through this transformation carries the same fixed suffix.
                        return "change";
                    }
                }).into(holder.iv_icon);
        return convertView;
    }
    static class ViewHolder{

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_comment_time;
        RatingBar rb_star;
        TextView tv_comment;
    }
}
