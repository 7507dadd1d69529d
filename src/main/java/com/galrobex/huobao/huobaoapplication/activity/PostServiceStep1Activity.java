/*
 * Shows the service categories as a list of top-level trades, each with a grid of subcategories.
 * The tapped subcategory's name and id are returned to the caller as "tradeName" and "tradeID"
 * with RESULT_OK. The category JSON is read from the "dataInfo" preferences under "typeData" when
 * present; otherwise it is fetched with OkHttp and cached there first. Either path parses into
 * tradeInfos and then runs updateAdapter on the UI thread. updateAdapter builds one array of
 * selection flags per trade, marks the subcategory matching the incoming "tradeID" extra, and
 * hands one grid adapter per trade to the list adapter.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.PostSelectTypeGridAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.PostSelectTypeListAdapter;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostServiceStep1Activity extends AutoLayoutActivity {

    private ImageView iv_backHome;
    private ListView myListView;
    private PostSelectTypeListAdapter mListAdapter;
    /**
     * Shared by every grid adapter; receives the top-level index and the subcategory index of a
     * tap.
     */
    private YYUtils.DataCallBack dataCallBack;
    private List<TradeInfoModel> tradeInfos;
    /**
     * Parallel to tradeInfos: entry j holds one flag per subcategory of trade j and is handed to
     * that trade's grid adapter.
     */
    private List<boolean[]> tagList;
    private List<PostSelectTypeGridAdapter> gridViewAdapters;
    private View headView;
    private SharedPreferences sp;
    private SharedPreferences dataSP;
    /**
     * The id preselected on entry, read as a string from the launching intent. When it is null or
     * empty, initSelectState sets no flags.
     */
    private String tradeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_service_step1);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        //本地存取服务项目数据
        dataSP = getSharedPreferences("dataInfo", Context.MODE_PRIVATE);

        tradeID = getIntent().getStringExtra("tradeID");
        initView();
        setListener();

        // Any non-empty cached "typeData" is used as is, so this screen does not fetch the
        // categories again while the cache holds a value.
        if (!"".equals(dataSP.getString("typeData", ""))) {
            initTradeDataFromDB();
        } else {
            initTradeDataFromNet();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the home activity; super is not called, so this activity is not finished by
        // the back key and sets no result.
        startActivity(new Intent(getApplicationContext(), YYHomeMainActivity.class));
    }

    private void initTradeDataFromDB() {
        Gson gson = new Gson();
        if (!"".equals(dataSP.getString("typeData", ""))) {
            // Skips parsing when tradeInfos is already set.
            if (tradeInfos == null) {
                tradeInfos = gson.fromJson(dataSP.getString("typeData", ""), new TypeToken<List<TradeInfoModel>>() {
                }.getType());
                // Called from onCreate, which already runs on the UI thread, so runOnUiThread runs
                // updateAdapter immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                });
            }
        }
    }

    /**
     * Must run after tagList is filled, since it indexes tagList with the same j and k it uses for
     * tradeInfos. A flag is set true only for the subcategory whose id equals tradeID, and all
     * others are cleared. For example, tradeID "12" marks the entry with id 12.
     */
    private void initSelectState() {
        if (tradeID != null && !"".equals(tradeID)) {
            for (int j = 0; j < tradeInfos.size(); j++) {
                for (int k = 0; k < tradeInfos.get(j).getSubcatalogList().size(); k++) {
                    if (Integer.valueOf(tradeID) == tradeInfos.get(j).getSubcatalogList().get(k).getId()) {
                        tagList.get(j)[k] = true;
                    } else {
                        tagList.get(j)[k] = false;
                    }
                }
            }
        }
    }

    private void initTradeDataFromNet() {
        Request.Builder requestBuilder;
        //创建一个Client
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个请求
        requestBuilder = new Request.Builder().url("http://service.example/api/trade/info");
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);


        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            // A failed request does nothing, and the list stays empty.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a success status caches and shows the data. The raw body is stored before
                // parsing, so the next visit reads it from preferences.
                if (response.code() == Constants.NET_SUCCESS) {
                    String typeData = response.body().string();
                    SharedPreferences.Editor typeEdit = dataSP.edit();
                    typeEdit.putString("typeData", typeData);
                    typeEdit.apply();
                    Gson gson = new Gson();
                    // Assigned on the worker thread; updateAdapter reads it after runOnUiThread
                    // posts the update.
                    tradeInfos = gson.fromJson(typeData, new TypeToken<List<TradeInfoModel>>() {
                    }.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    });
                } else {
                    // Other status codes close the response and leave the list empty.
                    response.close();
                }
            }
        });
    }

    private void setListener() {
        iv_backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), YYHomeMainActivity.class));
                PostServiceStep1Activity.this.finish();
            }
        });
    }

    /**
     * Rebuilds tagList and gridViewAdapters from scratch on each call, and requires tradeInfos to
     * be non-null.
     */
    private void updateAdapter() {
        tagList = new ArrayList<>();
        gridViewAdapters = new ArrayList<>();

        dataCallBack = new YYUtils.DataCallBack() {
            @Override
            public boolean selectCallBack(int oneClass, int type) {
                // setResult only passes these extras back to the caller; the class named in the
                // intent is not started here. The id is sent as a string.
                Intent intent = new Intent(PostServiceStep1Activity.this, PostServiceStep2Activity.class);
                intent.putExtra("tradeName", tradeInfos.get(oneClass).getSubcatalogList().get(type).getName());
                intent.putExtra("tradeID", String.valueOf(tradeInfos.get(oneClass).getSubcatalogList().get(type).getId()));
                PostServiceStep1Activity.this.setResult(RESULT_OK, intent);
                PostServiceStep1Activity.this.finish();

                return true;
            }
        };


        for (int i = 0; i < tradeInfos.size(); i++) {
            //一级分类对应gridview
            boolean[] tag = new boolean[tradeInfos.get(i).getSubcatalogList().size()];
            tagList.add(tag);
        }

       initSelectState();

        for (int i = 0; i < tradeInfos.size(); i++) {
            // Grid adapter i is given index i, the same oneClass index that dataCallBack uses to
            // look up tradeInfos.
            PostSelectTypeGridAdapter gridViewAdapter = new PostSelectTypeGridAdapter(getApplicationContext(), i, dataCallBack, tradeInfos.get(i).getSubcatalogList(), tagList.get(i));
            //一级分类对应gridview的adapter
            gridViewAdapters.add(gridViewAdapter);
        }
        // Hands all trades and their grid adapters to the list adapter that initView set on the
        // list.
        mListAdapter.updateData(tradeInfos, gridViewAdapters);
    }

    private void initView() {
        iv_backHome = (ImageView) findViewById(R.id.iv_backHome);

        headView = LayoutInflater.from(this).inflate(R.layout.item_post_service_type_header, null);
        // The header is made non-clickable and then added above the list rows.
        headView.setClickable(false);

        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setDividerHeight(0);
        myListView.addHeaderView(headView);
        // The list adapter starts without data until updateAdapter supplies it.
        mListAdapter = new PostSelectTypeListAdapter(getApplicationContext());
        myListView.setAdapter(mListAdapter);
    }
}
