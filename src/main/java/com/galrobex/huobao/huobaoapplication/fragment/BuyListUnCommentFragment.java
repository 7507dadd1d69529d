/*
 * Buyer's awaiting-review tab, requesting the /need/eval order path with the buyer identity
 * through the shared order list.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.BuyerUnCommentAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 买家：待评价
 */
public class BuyListUnCommentFragment extends OrderListFragment {
    private BuyerUnCommentAdapter mAdapter;

    public BuyListUnCommentFragment() {
        super("/need/eval", "buyer");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        // This adapter is built without the refresh callback that the base class offers for
        // reloading the list after an order action. The field is needed for updateData.
        return mAdapter = new BuyerUnCommentAdapter(getActivity());
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
