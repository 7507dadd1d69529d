/*
 * Adapts a list of demand records to a RecyclerView, each row showing name, price, units and start
 * time, with an optional single footer view after the rows. When a footer is set, getItemCount
 * adds one slot and getItemViewType marks that last position as the footer. onCreateViewHolder
 * reuses the footer view for that type and inflates homepage_list_item for other rows.
 * onBindViewHolder fills only normal rows and attaches the click and long-click listeners set
 * before binding. The data list, footer and listeners are assigned from outside; updateData and
 * setFooterView notify the RecyclerView themselves.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisDemandsModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;

import java.util.List;

public class HisDemandRCAdapter extends RecyclerView.Adapter<HisDemandRCAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing rows; when null the adapter reports no items, not even the footer.
     */
    private List<HisDemandsModel.ListDemandBean> needTotalData;

    //item的类型
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_NORMAL = 2;
    /**
     * Value last given to setFootVisible, kept even while no footer view exists.
     */
    private Boolean footVisible;
    /**
     * Single footer view; while non-null it adds one slot after the demand rows.
     */
    private View mFooterView;

    public HisDemandRCAdapter(Context context, List<HisDemandsModel.ListDemandBean> needTotalData) {
        this.context = context;
        this.needTotalData = needTotalData;
    }
    public void updateData(List<HisDemandsModel.ListDemandBean> data){
        needTotalData =data;
        notifyDataSetChanged();
    }

    public void setFooterView(View itemView) {
        this.mFooterView = itemView;
        // The count already includes the footer once the field is set, so with 6 demands the
        // insert is reported at position 6.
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
            // Visibility is set on the footer view directly; GONE removes its space while the slot
            // is still counted.
            if (footVisible) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    //点击事件设置
    private HisDemandRCAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(HisDemandRCAdapter.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    //长按事件设置
    private HisDemandRCAdapter.OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(HisDemandRCAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mOnItemLongClickListener = itemLongClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_units;
        TextView tv_price;
        TextView tv_update_time;
        public ViewHolder(View itemView) {
            super(itemView);
            // The footer holder returns before the lookups, so its fields stay null; binding never
            // reads them because only TYPE_NORMAL rows are filled.
            if (itemView == mFooterView) {
                return;
            }
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_units=(TextView)itemView.findViewById(R.id.tv_units);
            tv_price=(TextView)itemView.findViewById(R.id.tv_price);
            tv_update_time=(TextView)itemView.findViewById(R.id.tv_update_time);
        }
    }

    @Override
    public HisDemandRCAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HisDemandRCAdapter.ViewHolder holder = null;
        // A footer holder is used only when a footer exists and the footer type was requested;
        // every other case inflates a demand row.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new HisDemandRCAdapter.ViewHolder(mFooterView);
        } else {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // attaches item views itself.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_list_item, parent, false);
            holder = new HisDemandRCAdapter.ViewHolder(layout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final HisDemandRCAdapter.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NORMAL) {
            holder.tv_title.setText(needTotalData.get(position).getName());
            // String.valueOf makes the CharSequence overload of setText apply, instead of
            // setText(int), which would read an int as a resource id.
            holder.tv_price.setText(String.valueOf(needTotalData.get(position).getPrice()));
            holder.tv_units.setText(needTotalData.get(position).getUnits());
            // The start time, formatted by getCreateFromLong, fills the view named for update
            // time.
            holder.tv_update_time.setText(DateHelper.getCreateFromLong(needTotalData.get(position).getStartTime()));
            //item点击监听
            if (mOnItemClickListener != null) {
                // Attached only if a listener exists at bind time; a recycled holder keeps any
                // listener it got earlier.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looked up when the click happens, so the position stays current after
                        // rows move without a rebind.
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
                        // Returning true consumes the long press, so no click follows.
                        return true;
                    }
                });
            }

        }

    }



    @Override
    public int getItemCount() {
        // Demands plus one footer slot; a null list yields 0 in both branches.
        if (mFooterView == null) {
            return needTotalData == null ? 0 : needTotalData.size();
        } else {
            return needTotalData == null ? 0 : needTotalData.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // Only the final slot is the footer: 2 demands plus footer give a count of 3, and position
        // 2 returns TYPE_FOOTER; TYPE_HEADER is never returned.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }
}
