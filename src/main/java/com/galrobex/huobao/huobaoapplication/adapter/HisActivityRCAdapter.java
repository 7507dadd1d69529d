/*
 * Adapts a list of activity records to a RecyclerView, with an optional single footer view placed
 * after the data rows. When a footer is set, getItemCount adds one slot and getItemViewType marks
 * the last position as the footer. onCreateViewHolder then hands back the shared footer view for
 * that type and inflates item_his_activity for every other row. onBindViewHolder fills only normal
 * rows, formatting both times through DateHelper and attaching the click and long-click listeners
 * if they were set before binding. The data list, footer and listeners are set from outside;
 * updateData and setFooterView notify the RecyclerView themselves.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.MyActivityModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;

import java.util.List;

public class HisActivityRCAdapter extends RecyclerView.Adapter<HisActivityRCAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing rows; may be null, in which case the adapter reports zero items even when a footer
     * is set.
     */
    private List<MyActivityModel.DataBean> activityTotalData;

      //item的类型
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_NORMAL = 2;
    /**
     * Last value passed to setFootVisible; it is stored even when no footer view exists and is
     * returned as is by getFootVisible.
     */
    private Boolean footVisible;
    /**
     * The one view used as footer; while non-null it takes one extra slot after the data rows.
     */
    private View mFooterView;

    public HisActivityRCAdapter(Context context, List<MyActivityModel.DataBean> activityTotalData) {
        this.context = context;
        this.activityTotalData = activityTotalData;
    }
    public void updateData(List<MyActivityModel.DataBean> data){
        activityTotalData=data;
        notifyDataSetChanged();
    }

    public void setFooterView(View itemView) {
        this.mFooterView = itemView;
        // Runs after the field is set, so getItemCount already counts the footer and
        // getItemCount() - 1 is its slot: with 5 rows the insert is reported at position 5.
        notifyItemInserted(getItemCount() - 1);
    }

    public Boolean getFootVisible() {
        return footVisible;
    }

    /**
     * 底部View显示或隐藏
     */
    public void setFootVisible(Boolean footVisible) {
        // Visibility is applied to the footer view itself rather than through a rebind; GONE
        // collapses it, so the slot still counts but takes no space.
        this.footVisible = footVisible;
        if (mFooterView != null) {
            if (footVisible) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    //点击事件设置
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
    
    //长按事件设置
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.mOnItemLongClickListener = itemLongClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_count;

        TextView tv_address;

        TextView tv_start_time;
        TextView tv_createTime;
        public ViewHolder(View itemView) {
            super(itemView);
            // The footer holder skips the lookups and leaves its fields null, which holds because
            // onBindViewHolder reads them only for TYPE_NORMAL rows.
            if (itemView == mFooterView) {
                return;
            }
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_count = (TextView)itemView.findViewById(R.id.tv_count);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
            tv_start_time = (TextView)itemView.findViewById(R.id.tv_start_time);
            tv_createTime = (TextView)itemView.findViewById(R.id.tv_createTime);
        }
    }

    @Override
    public ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // Without a footer, every request falls to the else branch and inflates a normal row.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new ViewHolder(mFooterView);
        } else {
            // Inflated against the parent so it gets matching layout params, but not attached,
            // since RecyclerView attaches item views itself.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_his_activity, parent, false);
            holder = new ViewHolder(layout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NORMAL) {
            holder.tv_title.setText(activityTotalData.get(position).getTitle());
            // Joins the two counts with a slash, e.g. getSignCounts 3 and getCounts 20 give
            // "3/20".
            holder.tv_count.setText(activityTotalData.get(position).getSignCounts()+"/"+activityTotalData.get(position).getCounts());

            holder.tv_address.setText(activityTotalData.get(position).getAddress());

            holder.tv_start_time.setText(DateHelper.getActivityPostDataFromLong(activityTotalData.get(position).getBeginTime()));
            holder.tv_createTime.setText(DateHelper.getCreateFromLong(activityTotalData.get(position).getCreateTime()));
            //item点击监听
            if (mOnItemClickListener != null) {
                // A listener is attached only if one was set before this row binds; a recycled
                // holder keeps whatever listener it received at an earlier bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time instead of being captured at bind, so it
                        // stays correct after rows shift without a rebind.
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
                        // Returning true consumes the long press so it does not also fire a click.
                        return true;
                    }
                });
            }

        }

    }



    @Override
    public int getItemCount() {
            // Rows plus one footer slot; a null list gives 0 in both branches, so the footer is
            // never shown without data.
            if (mFooterView == null) {
                return activityTotalData == null ? 0 : activityTotalData.size();
            } else {
                return activityTotalData == null ? 0 : activityTotalData.size() + 1;
            }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // Only the last slot is the footer: with 4 rows and a footer the count is 5 and position 4
        // returns TYPE_FOOTER; TYPE_HEADER is never returned.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

}
