/*
 * Seller's awaiting-review tab: passes /need/eval and the seller role to OrderListFragment and
 * routes each order list into a SellerUnCommentAdapter, which is built without the refresh
 * callback.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.SellerUnCommentAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 卖家：待评价
 */
public class SeleListUnCommentFragment extends OrderListFragment {
    /**
     * Assigned only in createAdapter, so calling updateData before that throws
     * NullPointerException.
     */
    private SellerUnCommentAdapter mAdapter;

    public SeleListUnCommentFragment() {
        super("/need/eval", "seller");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        return mAdapter = new SellerUnCommentAdapter(getActivity());
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
