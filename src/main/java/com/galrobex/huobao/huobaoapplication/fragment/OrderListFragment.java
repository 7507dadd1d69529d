/*
 * Drives one order-list tab. It requests the logged-in user's orders from a path and identity
 * given by the subclass, appends each page to one shared list and passes that list to the
 * subclass's adapter through updateData. Pull-up loads the next page. Pull-down, a tap on the
 * empty-state view, the tab becoming visible again or a callback from the adapter all restart from
 * the first page. A generation counter, bumped on each restart, makes responses from before the
 * restart be ignored so old pages are not mixed in. Subclasses build the adapter in createAdapter,
 * which runs during onCreateView.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 订单列表：买家/卖家订单各页签的共同部分（同 BuyListUnServiceFragment），
 * 子类给出路径（"" 全部, "/need/pay", "/need/service", "/need/confirm", "/need/eval"）、身份和适配器。
 */
public abstract class OrderListFragment extends Fragment {
    private PullToRefreshListView mPullToRefreshListView;
    private LinearLayout ll_noData;
    private TextView tv_noData;
    private ImageView iv_noData;
    /**
     * path is appended after the user id in the URL and identifying goes into the query. Both come
     * from the subclass constructor.
     */
    private String path, identifying;
    private SharedPreferences sp;
    private List<OrderModel.OrderInfoListBean> orderInfoList = new ArrayList<>();
    private int start = 0, limits = 10;
    /**
     * isCreate limits the automatic first load to the first onCreateView and tells
     * setUserVisibleHint that the view exists. generation counts restarts of the list.
     */
    private boolean isCreate = false;
    private int generation = 0;

    public OrderListFragment(String path, String identifying) {
        this.path = path;
        this.identifying = identifying;
    }

    /**
     * Called once per onCreateView from initView. The callback given to it reloads the list on the
     * main thread.
     */
    protected abstract BaseAdapter createAdapter(YYUtils.RefreshUICallBack callBack);

    protected abstract void updateData(List<OrderModel.OrderInfoListBean> orderInfoList);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These preferences supply the token and user id each time getData builds a request.
        // Missing values become empty strings.
        sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_buy_list_un, container, false);
        initView(view);
        if (!isCreate) {
            isCreate = true;
            getData();
        }
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once the view exists, because refreshList touches views set up in
        // onCreateView. Each time the tab becomes visible, the list restarts from the first page.
        if (isVisibleToUser && isCreate) {
            refreshList();
        }
    }

    private void getData() {
        // Captures the generation at request time. If refreshList runs before the response
        // arrives, the numbers differ and the response is discarded.
        final int gen = generation;
        // For user u1, path /need/pay and identity buyer at start 0, this requests
        // orders/u1/need/pay?identifying=buyer&start=0&limits=10. An empty path gives
        // orders/u1?identifying=buyer and so on.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", ""))
                .url(String.format("https://api.service.example/api/orders/%s%s?identifying=%s&start=%d&limits=%d",
                        sp.getString("userId", ""), path, identifying, start, limits))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the retry text whatever the current generation.
                showNoData("加载失败，请点击重新加载");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != Constants.NET_SUCCESS) {
                    response.close();
                    showNoData("加载失败，请点击重新加载");
                    return;
                }
                final OrderModel orderModel = new Gson().fromJson(response.body().string(), OrderModel.class);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gen != generation) return;
                            // A non-empty page advances start by the page size even if it holds
                            // fewer than 10 orders. An empty first page shows the no-orders view,
                            // and an empty later page only shows a toast.
                            if (orderModel.getOrderInfoList() != null && orderModel.getOrderInfoList().size() > 0) {
                                start += limits;
                                orderInfoList.addAll(orderModel.getOrderInfoList());
                                ll_noData.setVisibility(View.GONE);
                            } else if (start == 0) {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("没有相关订单");
                            } else {
                                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                            // The adapter always gets the whole accumulated list, even when
                            // nothing new arrived.
                            updateData(orderInfoList);
                        }
                    });
                }
            }
        });
    }

    private void showNoData(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_noData.setVisibility(View.VISIBLE);
                    tv_noData.setText(text);
                }
            });
        }
    }

    private void setListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps start and the list, so the response is appended as the next page.
                getData();
                stopRefreshing();
            }
        });
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        };
        iv_noData.setOnClickListener(reload);
        tv_noData.setOnClickListener(reload);
    }

    private void refreshList() {
        // Bumping generation first makes any in-flight response stale. start and the list are then
        // reset and the adapter is emptied before the new first page is requested.
        generation++;
        start = 0;
        orderInfoList.clear();
        updateData(orderInfoList);
        getData();
        stopRefreshing();
    }

    private void stopRefreshing() {
        // The refresh indicator is dismissed after a fixed 1000 ms, whenever the response actually
        // arrives.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing())
                    mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    private void initView(View view) {
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        iv_noData = (ImageView) view.findViewById(R.id.iv_noData);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
        // BOTH enables pull-down refresh and pull-up loading.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");
        // 适配器的操作（取消、退款、确认等）成功后在工作线程回调，回到主线程重新加载
        mPullToRefreshListView.setAdapter(createAdapter(new YYUtils.RefreshUICallBack() {
            @Override
            public void refreshUi() {
                // A detached fragment has no activity, so the reload is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                }
            }
        }));
    }
}
