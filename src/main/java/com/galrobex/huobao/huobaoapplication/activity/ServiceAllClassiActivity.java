/*
 * Shows every trade category with its subcategories as a list whose rows each hold a grid adapter.
 * Category data comes from the JSON cached under "typeData" in the "dataInfo" preferences when
 * that string is non-empty. Otherwise it comes from a GET request whose body is parsed with the
 * same type token. Both paths end in updateAdapter. updateAdapter builds one selection-flag array
 * and one grid adapter per category and hands both lists to the list adapter. The callback given
 * to each grid toggles the matching flag and returns its new value.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceAllClassiActivity extends AutoLayoutActivity{

    private ImageView iv_back;

    private ListView myListView;
    private List<TradeInfoModel> tradeInfos;
    private SharedPreferences dataSP;

    private List<AllClassiGridViewAdapter> grideViewAdapters;
    /**
     * One boolean array per category, indexed by subcategory position and starting all false; its
     * indexes line up with grideViewAdapters and tradeInfos.
     */
    private List<boolean[]> tagList;
    private YYUtils.DataCallBack dataCallBack;
    private List<TradeInfoModel.SubcatalogListBean> subCatalogList;

    private AllClassiListAdapter mAllClassiListAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_classification);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        dataSP = getSharedPreferences("dataInfo", Context.MODE_PRIVATE);


        initView();
        setListener();

        // A non-empty cached string skips the network request entirely.
        if(!"".equals(dataSP.getString("typeData",""))){
            initTradeDataFromDB();
        }else {
            initTradeDataFromNet();
        }

    }

    /**
     * Called from onCreate on the UI thread, so runOnUiThread runs updateAdapter at once; JSON
     * that parses to null leaves the list empty.
     */
    private void initTradeDataFromDB() {
        Gson gson = new Gson();
        if(!"".equals(dataSP.getString("typeData",""))){
            tradeInfos = gson.fromJson(dataSP.getString("typeData", ""),new TypeToken<List<TradeInfoModel>>(){}.getType());

            if(tradeInfos != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                });
            }
        }
    }

    private void initTradeDataFromNet() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().url("http://backend.example/api/trade/info");
        // Plain GET with no request body.
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            // Network failures are ignored, so the list simply stays empty.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A success code parses the body into tradeInfos on the background thread, then
                // rebuilds the adapters on the UI thread; other codes only close the response.
                if(response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    tradeInfos = gson.fromJson(response.body().string(), new TypeToken<List<TradeInfoModel>>(){}.getType());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    });
                }else {
                    response.close();
                }
            }
        });
    }

    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setDividerHeight(0);
        mAllClassiListAdapter = new AllClassiListAdapter(this,1);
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

    /**
     * Rebuilds the flags and grid adapters from scratch on every call, so earlier selections are
     * not carried over.
     */
    private void updateAdapter(){
        tagList = new ArrayList<>();
        grideViewAdapters = new ArrayList<>();
        dataCallBack = new YYUtils.DataCallBack() {
            @Override
            public boolean selectCallBack(int oneClass, int type) {
                boolean flag;

                // Flips the flag and returns its new state, e.g. the first call with (0,2) sets
                // tagList[0][2] to true and returns true, and the next returns false.
                if(tagList.get(oneClass)[type]){
                    tagList.get(oneClass)[type] = false;
                    flag = false;
                }else {
                    tagList.get(oneClass)[type] = true;
                    flag = true;
                }

                return flag;
            }
        };

        if(tradeInfos != null){
            for(int i = 0; i<tradeInfos.size();i++){
                // The array length equals that category's subcategory count, so selectCallBack
                // stays in range only when type is a position in that list.
                tagList.add(new boolean[tradeInfos.get(i).getSubcatalogList().size()]);
                grideViewAdapters.add(new AllClassiGridViewAdapter(this,tradeInfos.get(i).getId(),dataCallBack,tradeInfos.get(i).getSubcatalogList(),tradeInfos,1));
            }
            // Passes the category list and the matching grid adapters together so each row can use
            // the adapter at its own index.
            mAllClassiListAdapter.updateData(tradeInfos,grideViewAdapters);
        }
    }
}
