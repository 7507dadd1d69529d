/*
 * Lets the user pick one of their own valid demands inside a chat and hands it back to the calling
 * screen as result extras. onCreate builds the pull-to-refresh list, loads the first batch and
 * wires the listeners. initMyDemandData fetches one batch with OkHttp off the main thread and
 * appends it to listDemand on the UI thread, then refreshes the adapter. A pull-down resets the
 * offset, clears the list and bumps requestGeneration so that answers to older requests are
 * dropped; a pull-up advances the offset by one batch.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.IMSelectDemandAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.ChatFragment;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述 聊天中选择需求
 */

public class IMSelectDemandActivity extends AutoLayoutActivity {
    private TextView tv_send, tv_cancel;
    private ListView mListView;
    private PullToRefreshListView lv_mDemand;
    /**
     * page is an item offset sent as start, not a page number: it goes 0, 20, 40 as batches of
     * limits items are requested.
     */
    private int page = 0, limits = 20;
    /**
     * Incremented on every pull-down; each request captures the value when it is sent, and its
     * callbacks ignore their results once the value has moved on.
     */
    private int requestGeneration = 0;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private List<MyDemandNewModel.ListDemandBean> listDemand;
    /**
     * -1 means nothing is chosen; any other value is an index into listDemand.
     */
    private int selectedPosition = -1;
    private IMSelectDemandAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imselect_demand);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        listDemand = new ArrayList<>();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        initView();
        // The first load comes after initView because its callback updates mAdapter.
        initMyDemandData(page);
        setListener();
    }

    private void setListener() {
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller receives the choice through onActivityResult: the name, the price as
                // a string, and the whole bean as JSON.
                if (selectedPosition != -1) {
                    Intent intent = new Intent(IMSelectDemandActivity.this, ChatFragment.class);
                    intent.putExtra("demandName",listDemand.get(selectedPosition).getName());
                    intent.putExtra("em_demand_price", listDemand.get(selectedPosition).getPrice()+"");
                    Gson gson = new Gson();
                    intent.putExtra("em_demand_info", gson.toJson(listDemand.get(selectedPosition)));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(IMSelectDemandActivity.this, "您还没有选择需求", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_mDemand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                selectedPosition = position - 1;
                // A tap on the header gives position 0, so selectedPosition becomes -1 and send
                // still reports that nothing is chosen.
                mAdapter.setSelectedPosition(selectedPosition);
            }
        });
        lv_mDemand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The offset goes back to 0 and the generation is bumped so in-flight batches are
                // discarded. The list is emptied and the selection cleared so an old index cannot
                // point into new data.
                page = 0;
                requestGeneration++;
                listDemand.clear();
                selectedPosition = -1;
                mAdapter.setSelectedPosition(selectedPosition);
                initMyDemandData(page);
                // The refresh indicator is closed after one second, whether or not the request has
                // returned.
                lv_mDemand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_mDemand.isRefreshing()) {
                            lv_mDemand.onRefreshComplete();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Example: from page 20 the next request asks for start=40.
                page = page + limits;
                initMyDemandData(page);
                lv_mDemand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_mDemand.isRefreshing()) {
                            lv_mDemand.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void initView() {
        lv_mDemand = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.lv_mDemand);
        ILoadingLayout startLabels = lv_mDemand.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = lv_mDemand.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");
        mListView = lv_mDemand.getRefreshableView();
        mListView.setDividerHeight(8);
        mAdapter = new IMSelectDemandAdapter(this);
        lv_mDemand.setAdapter(mAdapter);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initMyDemandData(final int page) {
        final int generation = requestGeneration;
        // userId falls back to an empty string; with no saved token the header reads "Bearer
        // null".
        String path = String.format("https://api.example/api/user/%s/demands/valid/?start=%d&limits=%d", sp.getString("userId", ""), page, limits);
        Request.Builder builder = new Request.Builder()
                .url(path);
        builder.method("GET",null);
        Request request = builder.header("Authorization", "Bearer " + sp.getString("token",null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so list and adapter work is posted to the UI
        // thread.
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed pull-up is rolled back only if no refresh has happened and no
                        // later pull-up has moved the offset. A failed start=40 with page still 40
                        // sets page back to 20; a failed first load at 0 leaves it alone.
                        if (generation == requestGeneration && page > 0 && IMSelectDemandActivity.this.page == page) {
                            IMSelectDemandActivity.this.page = page - limits;
                        }
                        Toast.makeText(IMSelectDemandActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final MyDemandNewModel myDemandNewModel = gson.fromJson(response.body().string(), MyDemandNewModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A batch from before the latest pull-down would mix old rows into the
                            // cleared list, so it is dropped.
                            if (generation != requestGeneration) {
                                return;
                            }
                            if (myDemandNewModel.getListDemand().size() != 0) {
                                listDemand.addAll(myDemandNewModel.getListDemand());
                            }
                            // The adapter receives the whole accumulated list each time, not just
                            // the new batch.
                            mAdapter.updateDataChanged(listDemand);
                        }
                    });

                } else {
                    response.close();
                }
            }
        });
    }
}
