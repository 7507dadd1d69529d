/*
 * Shows the logged-in buyer's orders that still need service in a pull-to-refresh list, fetched
 * from the order API ten at a time. getData reads the user id and token from the "loginUser"
 * preferences and sends an asynchronous GET with the current start offset. On the UI thread it
 * then appends the page to orderInfoList and hands that list to the adapter. Pull-down, taps on
 * the empty-state views, the adapter's refresh callback and becoming visible again each reset
 * start to 0 and clear the list before fetching; pull-up fetches the next page from the current
 * offset.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrobex.huobao.huobaoapplication.adapter.BuyerUnServiceAdapter;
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

public class BuyListUnServiceFragment extends Fragment {
    private PullToRefreshListView mPullToRefreshListView;
    private BuyerUnServiceAdapter mAdapter;
    private LinearLayout ll_noData;
    /**
     * Sent as the identifying query parameter, selecting the buyer side of the order list.
     */
    private String identifying = "buyer";
    private SharedPreferences sp;
    private String token,user_id;
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    private TextView tv_noData;
    private ImageView iv_noData;
    /**
     * start is the offset of the next page and grows by limits only after a non-empty page is
     * appended; limits is the page size sent with every request.
     */
    private int start = 0, limits = 10;
    /**
     * Handed to the adapter in initView; invoking it reloads the list from the first page.
     */
    private YYUtils.RefreshUICallBack callBack;
    private OkHttpClient mOkHttpClient;
    /**
     * Stays false until the first onCreateView, which uses it so only the first view creation
     * starts the initial fetch.
     */
    private boolean isCreate = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderInfoList = new ArrayList<>();
        sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_buy_list_un, container, false);
        initView(view);
        if (!isCreate){
            isCreate = true;
            getData();
        }
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager may call this before onCreateView, when orderInfoList and the views are
        // still null; the isCreate check limits the reset and fetch to later visits, each of which
        // reloads from offset 0.
        if (isVisibleToUser && isCreate){
            start = 0;
            orderInfoList.clear();
            getData();
        }
    }

    /**
     * Requests one page at the current start offset. Credentials are reread from preferences on
     * every call, so a token stored after login is picked up.
     */
    private void getData() {
        mOkHttpClient = new OkHttpClient();
        user_id = sp.getString("userId","");
        token = sp.getString("token","");
        // Snapshot of the offset this request was built with; the success handler compares it with
        // start to drop a page whose list was reset in the meantime.
        final int requestStart = start;
        final Request.Builder requestBuilder = new Request
                .Builder()
                .header("Authorization","Bearer "+token)
                .url(String.format("https://api.service.example/api/orders/%s/need/service?identifying=%s&start=%d&limits=%d",user_id,identifying,start,limits));
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback runs on an OkHttp worker thread, possibly after the fragment has
                // been detached, so each UI update first checks getActivity and then posts to the
                // main thread.
                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_noData.setVisibility(View.VISIBLE);
                            // Shows the load-failed message that invites a tap; the tap listeners
                            // on tv_noData and iv_noData call refreshList.
                            tv_noData.setText("加载失败，请点击重新加载");
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // The body is read fully as a string, and Gson maps it onto OrderModel.
                    final OrderModel orderModel = gson.fromJson(response.body().string(),OrderModel.class);
                    if (orderModel.getOrderInfoList() != null && orderModel.getOrderInfoList().size() > 0 ){
                        if (getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a pull-up sends start=10, then a pull-down resets
                                    // start to 0 before the reply arrives; 0 != 10, so the stale
                                    // page is not added and start is not advanced.
                                    if (start == requestStart){
                                        start += limits;
                                        orderInfoList.addAll(orderModel.getOrderInfoList());
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                }
                            });
                        }
                    }else {
                        if (getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty reply on the first page means there are no such
                                    // orders; on a later page it only means the end was reached,
                                    // so a short toast is shown instead.
                                    if (start == 0){
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("没有相关订单");
                                    }else {
                                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted after the append runnable on the same main-thread queue,
                                // so it runs after addAll and shows the updated list; for an empty
                                // reply it still passes the current list to the adapter.
                                mAdapter.updateData(orderInfoList);
                            }
                        });
                    }
                }else {
                    // Releases the response on a non-success status, since its body is not read on
                    // this path.
                    response.close();
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    }
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void setListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page.
                refreshList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps start and orderInfoList, so the reply is appended as the next
                // page.
                getData();
                // The refreshing indicator closes after one second whether or not the request has
                // finished; the list itself updates when the response arrives.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing())
                            mPullToRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        iv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
        tv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshList() {
        start = 0;
        orderInfoList.clear();
        getData();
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

        // Performs the same reset as refreshList and is given to the adapter so it can trigger a
        // reload from the first page.
        callBack = new YYUtils.RefreshUICallBack() {
            @Override
            public void refreshUi() {
                start = 0;
                orderInfoList.clear();
                getData();
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing())
                            mPullToRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        };

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // 1 获取内部的ListView
        ListView refreshableView = mPullToRefreshListView.getRefreshableView();
        // 2 设置listview的分隔线的高度 0
        refreshableView.setDividerHeight(0);
        // 3 设置是否能够滑动 下拉刷新 上啦加载 (同时支持)
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 4 设置刷新框下拉或者释放时候显示的文字
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 设置下拉刷新文本
        startLabels.setRefreshingLabel("正在刷新...");// 正在刷新
        startLabels.setReleaseLabel("放开刷新");// 释放刷新

        // 5 设置刷新框上拉或者释放时候显示的文字
        ILoadingLayout endLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 设置上拉加载更多
        endLabels.setRefreshingLabel("正在载入...");// 正在载入
        endLabels.setReleaseLabel("放开加载更多");// 释放加载更多

        // The adapter is built without order data; getData supplies the list through updateData.
        mAdapter = new BuyerUnServiceAdapter(getActivity(),callBack);
        mPullToRefreshListView.setAdapter(mAdapter);
    }
}
