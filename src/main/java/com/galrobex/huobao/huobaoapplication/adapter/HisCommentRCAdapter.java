/*
 * Adapts a list of comment records to a RecyclerView, each row showing the commenter's avatar,
 * name, time, star rating and text, with an optional footer view after the rows. When a footer is
 * set, getItemCount counts one more slot and getItemViewType marks that last slot as footer.
 * onCreateViewHolder reuses the single footer view for that type and inflates
 * item_homepage_comments otherwise. onBindViewHolder fills only normal rows and loads the avatar
 * through Glide into a circular image. The data list, footer and listeners are set from outside;
 * listeners take effect for rows bound after they are set.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisCommentModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.hyphenate.easeui.utils.GlideCircleTransform;

import java.util.List;

public class HisCommentRCAdapter extends RecyclerView.Adapter<HisCommentRCAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing rows; a null list makes the adapter report zero items, footer included.
     */
    private List<HisCommentModel.EvaluationContentsBean> commentTotalData;

    //item的类型
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_NORMAL = 2;
    /**
     * Holds the last flag given to setFootVisible, whether or not a footer exists.
     */
    private Boolean footVisible;
    /**
     * Shared footer view; while non-null it takes one slot after the comments.
     */
    private View mFooterView;

    public HisCommentRCAdapter(Context context, List<HisCommentModel.EvaluationContentsBean> commentTotalData) {
        this.context = context;
        this.commentTotalData = commentTotalData;
    }
    public void updateData(List<HisCommentModel.EvaluationContentsBean> data){
        commentTotalData =data;
        notifyDataSetChanged();
    }

    public void setFooterView(View itemView) {
        this.mFooterView = itemView;
        // The field is set first, so the count already includes the footer: with 8 comments the
        // insert is reported at position 8.
        notifyItemInserted(getItemCount() - 1);
    }

    public Boolean getFootVisible() {
        return footVisible;
    }

    /**
     * 底部View显示或隐藏
     */
    public void setFootVisible(Boolean footVisible) {
        this.footVisible = footVisible;
        if (mFooterView != null) {
            // Changes the footer view directly; GONE hides it and frees its space while the slot
            // stays counted.
            if (footVisible) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    //点击事件设置
    private HisCommentRCAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(HisCommentRCAdapter.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    //长按事件设置
    private HisCommentRCAdapter.OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(HisCommentRCAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mOnItemLongClickListener = itemLongClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_comment_time;
        RatingBar rb_star;
        TextView tv_comment;
        public ViewHolder(View itemView) {
            super(itemView);
            // Footer holders skip the child lookups; their fields stay null and are never read
            // because only TYPE_NORMAL rows are bound.
            if (itemView == mFooterView) {
                return;
            }
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_comment_time = (TextView) itemView.findViewById(R.id.tv_comment_time);
            rb_star=(RatingBar)itemView.findViewById(R.id.rb_star);
            tv_comment=(TextView)itemView.findViewById(R.id.tv_comment);
        }
    }

    @Override
    public HisCommentRCAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HisCommentRCAdapter.ViewHolder holder = null;
        // Both checks must hold for the footer holder; otherwise a comment row is inflated.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new HisCommentRCAdapter.ViewHolder(mFooterView);
        } else {
            // Inflated with the parent for layout params but left unattached, since RecyclerView
            // adds item views itself.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_comments, parent, false);
            holder = new HisCommentRCAdapter.ViewHolder(layout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final HisCommentRCAdapter.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NORMAL) {
            holder.tv_name.setText(commentTotalData.get(position).getNickName());
            // The evaluation time goes through DateHelper.getCreateFromLong before display.
            holder.tv_comment_time.setText(DateHelper.getCreateFromLong(commentTotalData.get(position).getEvalTime()));
            // The star value from the record is passed straight to the RatingBar.
            holder.rb_star.setRating(commentTotalData.get(position).getStar());
            holder.tv_comment.setText(commentTotalData.get(position).getEvaluation());
            // Glide is bound to the adapter's context; the record's avatar path is appended to a
            // fixed base address, the default avatar shows while loading and on error, and
            // GlideCircleTransform crops the result to a circle.
            Glide.with(context)
                    .load("http://avatars.example"+commentTotalData.get(position).getAvtarUrl())
                    .placeholder(R.mipmap.touxiang_home_not)
                    .error(R.mipmap.touxiang_home_not)
                    .transform(new GlideCircleTransform(context))
                    .into(holder.iv_icon);

            //item点击监听
            if (mOnItemClickListener != null) {
                // Attached only if a listener was set before this bind; a recycled holder keeps
                // any listener from an earlier bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read when the click happens, so the reported position reflects moves
                        // made since binding.
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
            //item长按监听
            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });
            }

        }

    }



    @Override
    public int getItemCount() {
        // Counts comments plus one for the footer, but a null list gives 0 either way.
        if (mFooterView == null) {
            return commentTotalData == null ? 0 : commentTotalData.size();
        } else {
            return commentTotalData == null ? 0 : commentTotalData.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // The footer is the last slot only: 3 comments plus footer give a count of 4, so position
        // 3 returns TYPE_FOOTER; TYPE_HEADER is never returned.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }
}
