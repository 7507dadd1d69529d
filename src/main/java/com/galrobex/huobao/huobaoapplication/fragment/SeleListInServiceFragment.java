/*
 * Seller's in-service tab: the constructor fixes the /need/confirm path and the seller role for
 * OrderListFragment, and each order list is forwarded to a SellerInServiceAdapter.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.SellerInServiceAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 卖家：服务中（已确认，待买家确认完成）
 */
public class SeleListInServiceFragment extends OrderListFragment {
    private SellerInServiceAdapter mAdapter;

    public SeleListInServiceFragment() {
        super("/need/confirm", "seller");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // The callback argument is not handed to this adapter, unlike the all, unpaid and unserved
        // seller lists.
        return mAdapter = new SellerInServiceAdapter(getActivity());
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
