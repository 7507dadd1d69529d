/*
 * Feeds a RecyclerView with article rows showing the author's round avatar, nickname, title, and
 * read and like counts. An optional caller-supplied footer view is added as one extra last item.
 * Its visibility is stored in footVisible and applied whenever a footer exists, whichever of
 * setFooterView and setFootVisible is called first. Click and long-click listeners set on the
 * adapter are attached to normal rows when they are bound, and report the row's current layout
 * position.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ArticleListModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class CircleArticleAdapter extends RecyclerView.Adapter<CircleArticleAdapter.ViewHolder> {
    private Context context;
    private List<ArticleListModel.ContentsBean> articleListModels;
    /**
     * Null means visibility has never been set, and setFooterView then leaves the footer's own
     * visibility alone.
     */
    private Boolean footVisible;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    /**
     * The same view instance is used as the footer holder's itemView, and the ViewHolder
     * constructor checks against it.
     */
    private View mFooterView;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public CircleArticleAdapter(Context context, List<ArticleListModel.ContentsBean> articleListModels) {
        this.context = context;
        this.articleListModels = articleListModels;
    }

    public void updateData(List<ArticleListModel.ContentsBean> articleListModels) {
        this.articleListModels = articleListModels;
        notifyDataSetChanged();
    }

    /**
     * Stored visibility is applied again so a setFootVisible call made before the footer existed
     * still takes effect. The insert is reported at the last index: with 10 articles the count
     * becomes 11 and the footer goes in at 10.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
        if (footVisible != null) {
            setFootVisible(footVisible);
        }
        notifyItemInserted(getItemCount() - 1);
    }

    public Boolean getFootVisible() {
        return footVisible;
    }

    public void setFootVisible(Boolean footVisible) {
        this.footVisible = footVisible;
        if (mFooterView != null) {
            if (footVisible) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener){
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // A footer holder wraps the caller's view; normal rows are inflated with the parent for
        // layout params but not attached, because RecyclerView attaches them itself.
        if(mFooterView!=null && viewType == TYPE_FOOTER){
            holder = new ViewHolder(mFooterView);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_list, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Footer positions are skipped, since a footer holder's fields were never looked up and
        // are null.
        if(getItemViewType(position)==TYPE_NORMAL){
            // The avatar is cropped round. Picasso's transformation contract requires recycling
            // the source only when a new bitmap is returned, and key() names the transformation
            // inside Picasso's cache key.
            Picasso.with(context).load("http://shop.example" + articleListModels.get(position).getAuthorAvatarUrl()).placeholder(R.mipmap.user_icon).error(R.mipmap.user_icon).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    Bitmap output = ImageUtils.getRoundBitmap(source);
                    if (output != source) {
                        source.recycle();
                    }
                    return output;
                }
                @Override
                public String key() {
                    return "change";
                }
            }).into(holder.iv_head);
            holder.tv_name.setText(articleListModels.get(position).getAuthorNickName());
            holder.tv_title.setText(articleListModels.get(position).getArticle().getTitle());
            holder.tv_like_count.setText("阅读 "+articleListModels.get(position).getReadCount()+" · 喜欢 "+articleListModels.get(position).getCountFavor());
            // Listeners are attached only if one was registered before this bind, so a listener
            // set later reaches rows only when they are bound again.
            if(mOnItemClickListener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position when the click happens rather than using the bound
                        // one, so the callback gets the row's current place after items shift.
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView,position);
                    }
                });
            }
            if(mOnItemLongClickListener!=null){
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView,position);
                        // Returning true consumes the long press, so it is not also followed by a
                        // normal click.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mFooterView == null) {
            return articleListModels!=null?articleListModels.size():0;
        } else {
            // A footer adds one slot, but with a null list the count stays 0 and the footer is not
            // shown.
            return articleListModels!=null?articleListModels.size()+1:0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mFooterView==null){
            return TYPE_NORMAL;
        }
        // Only the last slot is the footer: with 5 articles the count is 6 and position 5 is
        // TYPE_FOOTER.
        if(position==getItemCount()-1){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Non-static so the constructor can compare its view with the adapter's mFooterView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        TextView tv_name;
        TextView tv_title;
        TextView tv_like_count;

        public ViewHolder(View itemView) {
            super(itemView);
            // The footer holder returns before any lookups, leaving its fields null;
            // onBindViewHolder never reads them for that type.
            if (itemView == mFooterView) {
                return;
            }

            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
        }
    }
}
