/*
 * Buyer's awaiting-confirmation tab, requesting the /need/confirm order path with the buyer
 * identity through the shared order list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.BuyerUnConfirmAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 买家：待确认
 */
public class BuyListUnConfirmFragment extends OrderListFragment {
    private BuyerUnConfirmAdapter mAdapter;

    public BuyListUnConfirmFragment() {
        super("/need/confirm", "buyer");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // The adapter gets the base class's refresh callback, so a successful action on an order
        // reloads the list from the first page. The field is kept for updateData.
        return mAdapter = new BuyerUnConfirmAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
