/*
 * Buyer's all-orders tab: it passes an empty path and the buyer identity to the shared order list,
 * so the request targets the user's whole order list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.BuyerAllOrderAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 买家：全部订单
 */
public class BuyListAllFragment extends OrderListFragment {
    private BuyerAllOrderAdapter mAdapter;

    public BuyListAllFragment() {
        super("", "buyer");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // Kept in a field because updateData, called later by the base class, pushes each loaded
        // page through this adapter.
        return mAdapter = new BuyerAllOrderAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
