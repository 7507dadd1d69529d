/*
 * Seller's awaiting-service tab: passes /need/service and the seller role to OrderListFragment and
 * feeds order lists to a SellerUnServiceAdapter that also keeps the refresh callback.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.SellerUnServiceAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 卖家：待服务
 */
public class SeleListUnServiceFragment extends OrderListFragment {
    private SellerUnServiceAdapter mAdapter;

    public SeleListUnServiceFragment() {
        super("/need/service", "seller");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        return mAdapter = new SellerUnServiceAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        // Replaces the adapter's data with the given list; mAdapter stays null until createAdapter
        // has run, and a call before then would throw.
        mAdapter.updateData(orderInfoList);
    }
}
