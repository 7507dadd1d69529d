/*
 * Lets the user pick one of their own valid products inside a chat and returns it to the calling
 * screen as result extras. The structure matches the demand picker. initMyServiceData fetches
 * batches of limits items starting at an item offset, and appends them to myServiceModelList on
 * the UI thread. A pull-down clears the list and bumps refreshCount so that older replies are
 * ignored. The send button reads the product at selectedPosition and packs its name, price, first
 * image URL and full JSON into the result intent.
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
import com.galrobex.huobao.huobaoapplication.adapter.IMSelectProductAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.ChatFragment;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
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
 * 描述 聊天中选择服务
 */

public class IMSelectProductActivity extends AutoLayoutActivity {

    private TextView tv_send, tv_cancel;
    private ListView mListView;
    private PullToRefreshListView lv_mService;
    /**
     * page holds the item offset of the last requested batch (0, 20, 40, ...), and limits is the
     * batch size sent with each request.
     */
    private int page = 0, limits = 20;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private List<MyServiceNewModel.ListProductBean> myServiceModelList;
    /**
     * -1 means no selection; any other value indexes myServiceModelList.
     */
    private int selectedPosition = -1;
    private IMSelectProductAdapter imSelectProductAdapter;
    /**
     * Generation counter for pull-downs; a request compares it with the value it captured to
     * decide whether its result still applies.
     */
    private int refreshCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_select_product);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        myServiceModelList = new ArrayList<>();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        initView();
        // Called after initView so the adapter exists when the first batch arrives.
        initMyServiceData(page);
        setListener();
    }

    private void setListener() {
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras go back through setResult to whichever screen started this one for a
                // result; the price is turned into a string by concatenation.
                if (selectedPosition != -1) {
                    Intent intent = new Intent(IMSelectProductActivity.this, ChatFragment.class);
                    intent.putExtra("productName", myServiceModelList.get(selectedPosition).
                            getProduct().getName());
                    intent.putExtra("em_product_price", myServiceModelList.get(selectedPosition).
                            getProduct().getPrice() + "");
                    // imgUrl holds several URLs separated by semicolons, and only the first is
                    // sent: "a.jpg;b.jpg" yields "a.jpg". A value without a semicolon is sent
                    // whole.
                    intent.putExtra("em_product_image", myServiceModelList.get(selectedPosition).
                            getProduct().getImgUrl().split(";")[0]);
                    Gson gson = new Gson();
                    intent.putExtra("em_product_info", gson.toJson(myServiceModelList.get(selectedPosition)));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(IMSelectProductActivity.this, "请选择服务", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_mService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                selectedPosition = position - 1;
                // A tap on the header row (position 0) stores -1, which the send button treats as
                // no choice.
                imSelectProductAdapter.setSelectedPosition(selectedPosition);
            }
        });
        lv_mService.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The selection is cleared together with the list so that the send button cannot
                // read an index from the previous data.
                page = 0;
                refreshCount++;
                selectedPosition = -1;
                imSelectProductAdapter.setSelectedPosition(selectedPosition);
                myServiceModelList.clear();
                initMyServiceData(page);
                // The indicator is dismissed after one second, independent of when the request
                // finishes.
                lv_mService.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_mService.isRefreshing()) {
                            lv_mService.onRefreshComplete();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Example: two pull-ups from a fresh load request start=20 and then start=40.
                page = page + limits;
                initMyServiceData(page);
                lv_mService.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_mService.isRefreshing()) {
                            lv_mService.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void initView() {
        lv_mService = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.lv_mService);
        ILoadingLayout startLabels = lv_mService.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = lv_mService.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");
        mListView = lv_mService.getRefreshableView();
        mListView.setDividerHeight(8);
        imSelectProductAdapter = new IMSelectProductAdapter(getApplicationContext());
        lv_mService.setAdapter(imSelectProductAdapter);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initMyServiceData(final int start) {
        // start is the item offset; userId defaults to an empty string if none is saved.
        String path = String.format("https://api.example/api/user/%s/products/valid?start=%d&limits=%d", sp.getString("userId", ""), start, limits);
        Request.Builder builder = new Request.Builder()
                .url(path);
        builder.method("GET",null);
        Request request = builder.header("Authorization", "Bearer " + sp.getString("token",null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        // Captured before enqueue, so it records the refresh state at the moment the request is
        // sent.
        final int generation = refreshCount;
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the offset advance of a failed pull-up only if nothing has
                        // changed since. A failed start=40 with page still 40 sets page back to
                        // 20. The first load (start 0) fails the start >= limits test, so it is
                        // never rolled back.
                        if (generation == refreshCount && page == start && start >= limits) {
                            page = start - limits;
                        }
                        Toast.makeText(IMSelectProductActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    MyServiceNewModel myServiceNewModel = gson.fromJson(response.body().string(), MyServiceNewModel.class);
                    // The body is read and parsed on the worker thread; only list changes happen
                    // on the UI thread.
                    final List<MyServiceNewModel.ListProductBean> newProducts = myServiceNewModel.getListProduct();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A stale batch is not appended, but the adapter is still refreshed
                            // with the current list.
                            if (generation == refreshCount && newProducts.size() != 0) {
                                myServiceModelList.addAll(newProducts);
                            }
                            imSelectProductAdapter.updateDataChanged(myServiceModelList);
                        }
                    });
                } else {
                    // A non-success status only releases the response; page keeps the offset it
                    // was advanced to.
                    response.close();
                }
            }
        });
    }
}
