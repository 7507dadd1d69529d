/*
 * Seller's all-orders tab: plugs a SellerAllOrderAdapter into the shared OrderListFragment flow,
 * passing the refresh callback through and forwarding each new order list to that adapter.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.widget.BaseAdapter;

import com.galrobex.huobao.huobaoapplication.adapter.SellerAllOrderAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.List;

/**
 * 卖家：全部订单
 */
public class SeleListAllFragment extends OrderListFragment {
    /**
     * Set only in createAdapter; updateData dereferences it, so calling updateData before
     * createAdapter throws NullPointerException.
     */
    private SellerAllOrderAdapter mAdapter;

    public SeleListAllFragment() {
        super("", "seller");
    }

    @Override
    protected BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack) {
        return mAdapter = new SellerAllOrderAdapter(getActivity(), callBack);
    }

    @Override
    protected void updateData(List<OrderModel.OrderInfoListBean> orderInfoList) {
        mAdapter.updateData(orderInfoList);
    }
}
