/*
 * Shows the trade categories as a list, where each row holds a grid of subcategories, and keeps
 * one on/off flag per subcategory. The category data comes from cached JSON under "typeData" in
 * the "dataInfo" preferences when that value is non-empty, and otherwise from an unauthenticated
 * GET. Either source is parsed into a list of TradeInfoModel and handed to updateAdapter, which
 * builds one grid adapter and one flag array per category. The grids report taps through a shared
 * callback that flips the matching flag and returns the new state.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.AllClassiGridViewAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.AllClassiListAdapter;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DemandAllClassiActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private ListView myListView;
    private AllClassiListAdapter mAllClassiListAdapter;
    /**
     * One boolean array per category, indexed like tradeInfos and sized to its subcatalog count;
     * all entries start false.
     */
    private List<boolean[]> tagList;
    private List<AllClassiGridViewAdapter> grideViewAdapters;

    private YYUtils.DataCallBack dataCallBack;
    private SharedPreferences dataSP;
    private List<TradeInfoModel> tradeInfos;
    private List<TradeInfoModel.SubcatalogListBean> subCatalogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_classification);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        dataSP = getSharedPreferences("dataInfo",MODE_PRIVATE);
        initView();
        setListener();
        // Any non-empty cached string is trusted and no network request is made.
        if(!"".equals(dataSP.getString("typeData",""))) {
            initTradeDataFromDB();
        } else {
            initTradeDataFromNet();
        }

    }

    private void initTradeDataFromDB() {
        Gson gson = new Gson();
        tradeInfos = gson.fromJson(dataSP.getString("typeData", ""), new TypeToken<List<TradeInfoModel>>() {}
                .getType());
        // Called from onCreate on the UI thread, so runOnUiThread runs updateAdapter immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAdapter();
            }
        });
    }

    private void initTradeDataFromNet() {
        // A new client is created per call; only this one request uses it.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("http://backend.example/api/trade/info");
        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {

            // A failure is ignored, so the list stays empty with no message.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // Parsed on the OkHttp thread; only the adapter update is moved to the UI
                    // thread.
                    tradeInfos = gson.fromJson(response.body().string(), new TypeToken<List<TradeInfoModel>>() {}
                            .getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    });
                } else {
                    // The success path consumes the body through string(), so only the failure
                    // branch closes it.
                    response.close();
                }
            }
        });
    }

    protected void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setDividerHeight(0);
        mAllClassiListAdapter = new AllClassiListAdapter(this,2);
        myListView.setAdapter(mAllClassiListAdapter);
    }

    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void updateAdapter() {


        // Rebuilt on every call, so all earlier selections are discarded.
        tagList = new ArrayList<>();
        grideViewAdapters = new ArrayList<>();
        dataCallBack = new YYUtils.DataCallBack() {
            @Override
            public boolean selectCallBack(int oneClass, int type) {
                boolean tag;
                // Flips the flag and returns the new value; for example, oneClass 1 and type 3
                // going from false to true returns true. Both indexes must be in range for
                // tagList.
                if (tagList.get(oneClass)[type]) {
                    tagList.get(oneClass)[type] = false;
                    tag= false;
                } else {
                    tagList.get(oneClass)[type] = true;
                    tag= true;
                }
                return tag;
            }
        };
        // Each category gets a flag array of matching size and its own grid adapter, all sharing
        // dataCallBack.
        for (int i = 0; i < tradeInfos.size(); i++) {
            tagList.add(new boolean[tradeInfos.get(i).getSubcatalogList().size()]);
            grideViewAdapters.add(new AllClassiGridViewAdapter(DemandAllClassiActivity.this, tradeInfos.get(i).getId(), dataCallBack, tradeInfos.get(i).getSubcatalogList(),tradeInfos,2));
        }
        // Hands the categories and their grid adapters to the list adapter as parallel lists.
        mAllClassiListAdapter.updateData(tradeInfos,grideViewAdapters);
    }
}
