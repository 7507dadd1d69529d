/*
 * Feeds a RecyclerView with product rows from a list of HisProductModel.ListProductBean,
 * optionally followed by one footer view after the last product. getItemCount and getItemViewType
 * together put the footer, when set, at the final position. onCreateViewHolder wraps the supplied
 * footer view for that type and inflates homepage_list_item for every other position, and
 * onBindViewHolder fills only the product rows. Callers replace the data with updateData, show or
 * hide the footer with setFootVisible, and may register click and long-click listeners that are
 * attached while rows are bound.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.HisProductModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;

import java.util.List;

public class HisServiceRCAdapter extends RecyclerView.Adapter<HisServiceRCAdapter.ViewHolder> {


    /**
     * Backing list; when it is null the adapter reports no rows at all, the footer included.
     */
    private List<HisProductModel.ListProductBean> serviceTotalData;
    private Context context;

    // footer
    private View mFooterView;
    /**
     * Last value passed to setFootVisible; it stays null until that method is first called.
     */
    private Boolean footVisible;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    /**
     * 构造器
     *
     * @param context
     * @param serviceTotalData
     */
    public HisServiceRCAdapter(Context context, List<HisProductModel.ListProductBean> serviceTotalData) {
        this.context = context;
        this.serviceTotalData = serviceTotalData;
    }

    /**
     * 更新数据
     *
     * @param serviceTotalData
     */
    public void updateData(List<HisProductModel.ListProductBean> serviceTotalData) {
        this.serviceTotalData = serviceTotalData;
        notifyDataSetChanged();
    }

    /**
     * RecyclerView 添加Footer
     *
     * @param footerView
     */
    public void setFooterView(View footerView) {
        // Once the field is set, getItemCount already counts the footer, so the insert lands on
        // the new last index; with 5 products that is count 6 and an insert at index 5.
        mFooterView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 在上拉加载数据时footer的显示
     */
    public Boolean getFootVisible() {
        return footVisible;
    }

    public void setFootVisible(Boolean footVisible) {
        this.footVisible = footVisible;
        // The flag is stored even before a footer exists, but only an existing footer view is
        // shown or hidden; GONE removes it from layout instead of leaving blank space.
        if (mFooterView != null) {
            if (footVisible) {
                // 上拉加载更多可见方式
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * *******************************
     * onItemClick、onItemLongClick 实现
     * ********************************
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    /**
     * *******************************
     * ViewHolder 定义
     * ********************************
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_price;
        TextView tv_units;
        TextView tv_update_time;

        public ViewHolder(View itemView) {
            super(itemView);
            // footer
            if (itemView == mFooterView) {
                return;
            }
            // 来到这裡,用findViewById, 找physical item的ui element
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_units = (TextView) itemView.findViewById(R.id.tv_units);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
        }
    }

    /**
     * *******************************
     * ViewHolder 重写
     * ********************************
     */
    @Override
    public HisServiceRCAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Footer holders are only created while a footer view is set; otherwise every type falls
        // through to the product row layout.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ViewHolder(mFooterView);
        }

        // Inflating with attachToRoot false applies the parent's layout params but leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homepage_list_item, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final HisServiceRCAdapter.ViewHolder holder, int position) {

        // 只绑定普通类型的item
        if (getItemViewType(position) == TYPE_NORMAL) {
            // bind all the ui using the model
            holder.tv_title.setText(serviceTotalData.get(position).getProduct().getName());
            // Converting the price with String.valueOf makes setText take it as text.
            holder.tv_price.setText(String.valueOf(serviceTotalData.get(position).getProduct().getPrice()));
            holder.tv_units.setText(serviceTotalData.get(position).getProduct().getUnits());
            holder.tv_update_time.setText(DateHelper.getCreateFromLong(serviceTotalData.get(position).getProduct().getBeginTime()));

            // 点击事件
            if (mOnItemClickListener != null) {
                // Listeners are attached at bind time and only if already registered, so rows
                // bound before a listener is set get no handler until they are bound again.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens rather than captured from
                        // onBindViewHolder, so it follows the row if items moved without a rebind.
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
                        // Returning true consumes the long press so no ordinary click is delivered
                        // after it.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 获取所有item数目
     */
    @Override
    public int getItemCount() {
        // With a footer set the count is products plus one; a null list still gives 0.
        if (mFooterView == null) {
            return serviceTotalData == null ? 0 : serviceTotalData.size();
        } else {
            return serviceTotalData == null ? 0 : serviceTotalData.size() + 1;
        }
    }

    /**
     * 获取item type种类
     */
    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer, and only while a footer view exists; with 3
        // products and a footer, position 3 is TYPE_FOOTER and positions 0 to 2 are TYPE_NORMAL.
        if (mFooterView != null && position == getItemCount() - 1)
            return TYPE_FOOTER;
        return TYPE_NORMAL;
    }
}
