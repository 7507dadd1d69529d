/*
 * Shows wallet history rows, turning each entry's action code into a label, an amount, a status
 * text and a date. updateData replaces the list and redraws; until it is called, getCount reports
 * no rows.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.WalletHistoryModel;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class WalletHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until updateData is called. getCount guards against that.
     */
    private List<WalletHistoryModel.WalletHistoriesBean> allHistories;

    public WalletHistoryAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<WalletHistoryModel.WalletHistoriesBean> allHistories) {
        this.allHistories = allHistories;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allHistories != null ? allHistories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated and looked up only when there is no recycled view. The holder is then kept
            // in the view's tag for reuse.
            convertView = View.inflate(context, R.layout.item_wallet_history, null);
            holder = new ViewHolder();
            holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Three action codes are recognised: "recharge", "income" and "extract". Each sets all
        // four fields with its own label and status text. For example, "income" with a sum of 12.5
        // shows 收入, "￥ 12.5", 收入成功 and the formatted action time. Any other action sets no text at
        // all.
        if ("recharge".equals(allHistories.get(position).getAction())) {
            holder.tv_action.setText("充值");
            // String.valueOf prints the sum as Java formats that number type, without fixed
            // decimals.
            holder.tv_money.setText("￥ " + String.valueOf(allHistories.get(position).getSum()));
            holder.tv_state.setText("充值成功");
            holder.tv_date.setText(DateHelper.getSDataFromLong(allHistories.get(position).getActionTime()));
        } else if ("income".equals(allHistories.get(position).getAction())) {
            holder.tv_action.setText("收入");
            holder.tv_money.setText("￥ " + String.valueOf(allHistories.get(position).getSum()));
            holder.tv_state.setText("收入成功");
            holder.tv_date.setText(DateHelper.getSDataFromLong(allHistories.get(position).getActionTime()));
        }else if ("extract".equals(allHistories.get(position).getAction())) {
            holder.tv_action.setText("提现");
            holder.tv_money.setText("￥ " + String.valueOf(allHistories.get(position).getSum()));
            holder.tv_state.setText("提现已到账");
            holder.tv_date.setText(DateHelper.getSDataFromLong(allHistories.get(position).getActionTime()));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_action;
        TextView tv_money;
        TextView tv_state;
        TextView tv_date;
    }

}
