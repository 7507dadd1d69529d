/*
 * Lists the buyer's orders that are in refund, loading them page by page from the server into a
 * pull-to-refresh list. onCreate builds the list and adapter in initView, then getData fetches the
 * first page with the userId and token from the "loginUser" preferences. setListener wires
 * pull-down to reload from offset 0 and pull-up to fetch the next page. Each response is parsed
 * with Gson on OkHttp's background thread and appended to orderInfoList on the UI thread, and the
 * whole list is then given to the adapter. A generation counter lets a pull-down discard pages
 * from requests sent before it.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.BuyerRefundAdapter;
import com.galrobex.huobao.huobaoapplication.model.OrderModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BuyerRefundActivity extends AutoLayoutActivity{
    /**
     * Sent as the identifying query parameter and fixed to "buyer" here.
     */
    private  String identifying="buyer";
    /**
     * start is the offset of the next page and limits is the page size. Pull-down resets start to
     * 0 and pull-up adds limits, giving offsets 0, 10, 20 and so on.
     */
    private int start = 0;
    private int limits = 10;
    /**
     * Incremented on each pull-down. Each request records the value when it is sent and drops its
     * result if the counter has changed by the time that result reaches the UI thread.
     */
    private int requestGeneration = 0;
    private ImageView iv_back;
    private PullToRefreshListView mPullToRefreshListView;
    private BuyerRefundAdapter mAdapter;
    private List<OrderModel.OrderInfoListBean> orderInfoList;
    private OkHttpClient mOkHttpClient;
    private SharedPreferences sp;
    private String user_id;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_refund);
        YYBaseActivity.setColor(this, this.getResources().getColor(R.color.popup_hide_word));
        orderInfoList = new ArrayList<>();
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        // initView runs before getData because the response callback writes to mAdapter, which
        // initView creates.
        initView();
        getData();
        setListener();
    }
    private void getData() {
        mOkHttpClient = new OkHttpClient();
        // Missing preferences yield empty strings, and the request is still sent with them.
        user_id=sp.getString("userId","");
        token=sp.getString("token","");
        // Read on the calling thread at send time, so the callback can compare it with the
        // then-current requestGeneration.
        final int generation = requestGeneration;
        // The offset and page size go into the query, so start 10 with limits 10 asks for ten
        // items beginning at offset 10.
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer "+token)
                .url(String.format("https://app.example/api/orders/%s/refunding?identifying=%s&start=%d&limits=%d",
                        user_id, identifying, start, limits));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BuyerRefundActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // body().string() reads the whole body on OkHttp's worker thread, which is why
                    // list and view changes are posted with runOnUiThread.
                    final OrderModel orderModel = gson.fromJson(response.body().string(), OrderModel.class);
                    if (orderModel.getOrderInfoList() != null && orderModel.getOrderInfoList().size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A pull-down happened after this request was sent and has already
                                // cleared the list. Adding these stale rows would mix old and new
                                // results.
                                if (generation != requestGeneration) {
                                    return;
                                }
                                orderInfoList.addAll(orderModel.getOrderInfoList());
                                // The adapter receives the accumulated list of all pages so far,
                                // not just this page.
                                mAdapter.updateData(orderInfoList);//更新listview数据源
                            }
                        });
                    }else{
                        // A null or empty page is reported as "no more". start keeps its advanced
                        // value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BuyerRefundActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Order matters here. start and the generation are reset and the list is cleared
                // before getData, so the new request records the new generation and its rows land
                // in an empty list.
                start = 0;
                requestGeneration++;
                orderInfoList.clear();
                getData();
                // The refresh indicator is closed after a fixed 1000 ms, whether or not the
                // response has arrived.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = start + limits;
                getData();
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
    }
    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        mPullToRefreshListView= (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        ListView refreshableView = mPullToRefreshListView.getRefreshableView();
        refreshableView.setDividerHeight(0);
        // BOTH enables pull-down and pull-up, which drive the two OnRefreshListener2 callbacks.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The flags (true, false) select the header labels, and (false, true) below select the
        // footer labels.
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");
        mAdapter=new BuyerRefundAdapter(this);
        mPullToRefreshListView.setAdapter(mAdapter);
    }
}
