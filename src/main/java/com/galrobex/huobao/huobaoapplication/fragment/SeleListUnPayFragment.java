/*
 * Seller's awaiting-payment tab: passes /need/pay and the seller role to OrderListFragment, and
 * builds a SellerUnPayListAdapter that receives the refresh callback and every later order list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.SellerUnPayListAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 卖家：待支付
 */
public class SeleListUnPayFragment extends OrderListFragment {
    private SellerUnPayListAdapter mAdapter;

    public SeleListUnPayFragment() {
        super("/need/pay", "seller");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // Assigning inside the return keeps the field and the returned adapter the same instance,
        // so updateData fills the adapter that was handed out.
        return mAdapter = new SellerUnPayListAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
