/*
 * Buyer's awaiting-payment tab, requesting the /need/pay order path with the buyer identity
 * through the shared order list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.BuyerUnPayListAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 买家：待支付
 */
public class BuyListUnPayFragment extends OrderListFragment {
    private BuyerUnPayListAdapter mAdapter;

    public BuyListUnPayFragment() {
        super("/need/pay", "buyer");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // Stored because updateData needs it. The callback lets the adapter ask the base class to
        // reload from the first page after an order action succeeds.
        return mAdapter = new BuyerUnPayListAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
