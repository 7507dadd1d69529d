/*
 * Feeds a RecyclerView with circle member rows, each a round avatar and a nickname, optionally
 * followed by one footer view as the last item. The footer is tracked only through mFooterView:
 * once it is set, getItemCount adds one slot, getItemViewType marks the final position as
 * TYPE_FOOTER, onCreateViewHolder wraps that same view instead of inflating item_member, and
 * onBindViewHolder binds nothing for it. Tapping an avatar opens HisHomePageREActivity with that
 * member's user id, while whole-row taps and long taps go to listeners the caller registers.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.model.CircleMemberModel;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class CircleMemberAdapter extends RecyclerView.Adapter<CircleMemberAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; while it is null the adapter reports zero items, even with a
     * footer set.
     */
    private List<CircleMemberModel.Users> circleMemberModels;
    private View mFooterView;
    /**
     * Last value passed to setFootVisible; stays null until that is called.
     */
    private Boolean footVisible;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;


    public CircleMemberAdapter(Context context, List<CircleMemberModel.Users> circleMemberModels) {
        this.context = context;
        this.circleMemberModels = circleMemberModels;
    }

    public void updateData(List<CircleMemberModel.Users> circleMemberModels) {
        this.circleMemberModels = circleMemberModels;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // With the footer now counted, getItemCount() - 1 is the footer's index; for 5 members the
        // count becomes 6 and position 5 is announced as inserted.
        notifyItemInserted(getItemCount() - 1);
    }
    public Boolean getFootVisible() {
        return footVisible;
    }

    public void setFootVisible(Boolean footVisible) {
        this.footVisible = footVisible;
        // Without a footer view only the flag is stored; with one, the flag is unboxed below, and
        // GONE (unlike INVISIBLE) also frees the footer's space.
        if (mFooterView != null) {
            if (footVisible) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postiong);
    }

    /**
     * Each listener is attached in onBindViewHolder only if it is non-null at bind time, so rows
     * already bound keep their old handlers until they are rebound.
     */
    private CircleArticleAdapter.OnItemClickListener mOnItemClickListener;
    private CircleArticleAdapter.OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(CircleArticleAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(CircleArticleAdapter.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }


    @Override
    public CircleMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // The footer holder always reuses the single mFooterView instance; every other type gets a
        // freshly inflated member row.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new ViewHolder(mFooterView);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_member, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final CircleMemberAdapter.ViewHolder holder, final int position) {

        // Footer positions skip all the binding below, since their holder has no iv_head or
        // tv_name.
        int viewType = getItemViewType(position);

        if (viewType == TYPE_NORMAL) {
            // The stored avatar path is appended to a fixed image host prefix.
            String imgUrl = "http://images.example" + circleMemberModels.get(position).getUserAvatarUrl();
            Picasso.with(context).load(imgUrl)
                    .placeholder(R.mipmap.user_icon)
                    .error(R.mipmap.user_icon)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(final Bitmap source) {
                            Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);
                            if (roundBitmap != source) {
                                //这里释放资源，返回的是新申请的bitmap，该Transformation中回收原始的bitmap
                                source.recycle();
                            }
                            return roundBitmap;
                        }

                        @Override
                        public String key() {
                            // Picasso uses this key as part of the cache key for the transformed
                            // bitmap.
                            return "change";
                        }
                    }).into(holder.iv_head);

            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HisHomePageREActivity.class);
                    intent.putExtra("userId", circleMemberModels.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
            holder.tv_name.setText(circleMemberModels.get(position).getUserNickName());

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time rather than the position
                        // captured at bind time, so the reported index follows later moves.
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press, so no ordinary click is
                        // delivered after it.
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        if (mFooterView == null) {
            // A null list gives 0 in both branches; otherwise the footer adds one, e.g. 5 members
            // give 6 items.
            return circleMemberModels == null ? 0 : circleMemberModels.size();
        } else {
            return circleMemberModels == null ? 0 : circleMemberModels.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView != null && position == getItemCount() - 1) {
            //最后一个,应该加载Footer
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name;


        public ViewHolder(View itemView) {
            super(itemView);
            // The footer's own views are left untouched, and iv_head and tv_name stay null in this
            // holder.
            if (itemView ==mFooterView) return;
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


}
