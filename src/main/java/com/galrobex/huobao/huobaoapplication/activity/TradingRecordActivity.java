/*
 * Shows the signed-in user's wallet transaction history as a pull-to-refresh list that loads one
 * page at a time from the server. A fetch sends the offset `start` and page size `limits` with the
 * bearer token and user id stored in the "loginUser" preferences. On the UI thread it then appends
 * the page to `allHistories` and pushes that list to the adapter. Pull-down and taps on the
 * no-data view reset the offset and reload from the first page, while pull-up requests the next
 * page. A tappable no-data panel shows load failures and an empty history.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.WalletHistoryAdapter;
import com.galrobex.huobao.huobaoapplication.model.WalletHistoryModel;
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

/**
 * 交易记录页面
 */
public class TradingRecordActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private PullToRefreshListView lv_record;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    /**
     * Offset of the next page to request; it grows by `limits` only when a non-empty page is
     * applied, and `refreshList` sets it back to 0.
     */
    private int start = 0;
    /**
     * Page size sent with every request; after two non-empty pages `start` is 20 and the third
     * request asks for rows 20 onward.
     */
    private static int limits = 10;
    /**
     * Rows from every page applied so far; the same list object is handed to the adapter after
     * each response.
     */
    private List<WalletHistoryModel.WalletHistoriesBean> allHistories = new ArrayList<>();
    private WalletHistoryAdapter mAdapter;
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_record);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));//传入相应的颜色
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        initView();
        setListener();
        initData();
    }

    /**
     * Requests one page at the current offset asynchronously; all view and field updates are
     * posted back to the UI thread, so they never run on OkHttp's callback thread.
     */
    private void initData() {
        String token = sp.getString("token", "");
        String userId = sp.getString("userId", "");
        // Offset captured when the request is made, checked later against `start` so that a late
        // or duplicate response is not appended twice.
        final int requestStart = start;
        mOkHttpClient = new OkHttpClient();
        // Token and user id come from the "loginUser" preferences; if they are missing, the
        // request still goes out with empty values.
        final Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://app-server.example/api/user/%s/wallet_history?start=%s&limits=%s", userId, start, limits));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    WalletHistoryModel walletHistoryModel;
                    try {
                        // Gson returns null for an empty body, and malformed JSON is caught here;
                        // both end in the same "load failed" message below.
                        walletHistoryModel = gson.fromJson(response.body().string(), WalletHistoryModel.class);
                    } catch (JsonParseException e) {
                        walletHistoryModel = null;
                    }
                    if (walletHistoryModel == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    } else if (walletHistoryModel.getWalletHistories() != null && walletHistoryModel.getWalletHistories().size() > 0) {
                        final List<WalletHistoryModel.WalletHistoriesBean> histories = walletHistoryModel.getWalletHistories();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first response for the current offset is applied. If
                                // two pull-ups for offset 10 overlap, the second finds `start`
                                // already at 20 and is dropped. If a refresh reset `start` to 0
                                // while a request for 10 was in flight, that old page is also
                                // dropped.
                                if (start == requestStart) {
                                    start += limits;
                                    allHistories.addAll(histories);
                                }
                                ll_noData.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page after at least one applied page means the end of
                                // the history and shows a toast; with `start` at 0 the whole
                                // history is empty.
                                if (start > 0) {
                                    Toast.makeText(TradingRecordActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    ll_noData.setVisibility(View.VISIBLE);
                                    tv_noData.setText("您的交易记录为空");
                                }
                            }
                        });
                    }
                } else {
                    // The body is closed without being read so the connection is released on a
                    // non-success status.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_noData.setVisibility(View.VISIBLE);
                            tv_noData.setText("加载失败，请点击重新加载");
                        }
                    });
                }
                // Runs after whichever branch ran above and is queued after it, so the adapter
                // sees the list as that branch left it; after a refresh whose response fails, it
                // receives the cleared, empty list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.updateData(allHistories);
                    }
                });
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
        // `OnRefreshListener2` gives separate callbacks for the header (pull-down) and footer
        // (pull-up) gestures.
        lv_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                initData();
                // The loading indicator is closed on a fixed one-second timer, not when the
                // response arrives, so a slow page can land after the indicator has gone.
                lv_record.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_record.isRefreshing()) {
                            lv_record.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
        // Tapping either part of the no-data panel retries from the first page.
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

    /**
     * Clears the offset and the rows before fetching page one; the adapter keeps showing old rows
     * until the response handler pushes the list again.
     */
    private void refreshList() {
        start = 0;
        allHistories.clear();
        initData();
        lv_record.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_record.isRefreshing()) {
                    lv_record.onRefreshComplete();
                }
            }
        }, 1000);
    }

    private void initView() {
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_record = (PullToRefreshListView) findViewById(R.id.lv_record);
        //设置上拉和下拉都可刷新
        lv_record.setMode(PullToRefreshBase.Mode.BOTH);
        // The `(true, false)` arguments select only the header's labels; the call below with
        // `(false, true)` selects only the footer's.
        ILoadingLayout startLabels = lv_record
                .getLoadingLayoutProxy(true, false);// 获取头部的LoadingLayout对象
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_record.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 加载时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        // The adapter is created here and is filled only through `updateData` in the response
        // handler.
        mAdapter = new WalletHistoryAdapter(this);
        lv_record.setAdapter(mAdapter);
    }
}
