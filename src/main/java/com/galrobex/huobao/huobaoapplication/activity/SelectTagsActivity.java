/*
 * Lets the user pick interest tags grouped by trade category and saves the choice to the server.
 * Category data is read from a JSON cache in the data preferences if one exists, otherwise fetched
 * by a GET request whose body is then cached, and both paths end in updateAdapter on the UI
 * thread. updateAdapter builds one boolean array per category in tagList, preselects the ids in
 * the comma-separated "interested" preference, and gives each grid adapter its category index, a
 * shared toggle callback and that category's array. The finish text joins the selected ids and
 * posts them, and on success the server's interest string replaces the stored one and the screen
 * closes.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyTagsGridViewAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.MyTagsListAdapter;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.model.UpdateTagModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.SPUtils;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 选择标签页面的Activity
 */

public class SelectTagsActivity extends AutoLayoutActivity {
    private ListView myListView;
    private ImageView iv_cancel;
    private TextView tv_to_find;
    private View headView;
    private View footView;
    /**
     * Holds one grid adapter per category, and the list index matches the category's index in
     * tradeInfos.
     */
    private List<MyTagsGridViewAdapter> grideViewAdapters;// 每个分类一个GridViewAdapter,用于bindData给主Adapter
    private MyTagsListAdapter myTagsListAdapter; //主Adapter
    /**
     * The parsed category list, in which each entry's subcatalog list supplies the tag ids.
     */
    private List<TradeInfoModel> tradeInfos; //整体数据
    /**
     * tagList.get(i)[k] is true when subcatalog k of category i is selected; it stays null until
     * updateAdapter runs, which is what sendData checks for.
     */
    private List<boolean[]> tagList; //标签选择的标记
    private YYUtils.DataCallBack dataCallBack;
    /**
     * sp holds the user id, token and "interested" string, while dataSP holds the cached category
     * JSON.
     */
    private SharedPreferences sp;
    private SharedPreferences dataSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tags);
        YYBaseActivity.setColor(this, this.getResources().getColor(R.color.popup_hide_word));

        sp = SPUtils.getUserInfoSP(this);
        dataSP = SPUtils.getDataInfoSP(this);

        // initView must come first because updateAdapter uses the list adapter created there and
        // setListener needs the views it finds.
        initView();
        setListener();
        //本地有缓存数据则读取缓存,否则从网络请求
        if (!"".equals(dataSP.getString("typeData", "")))
            initTradeDataFromDB();
        else
            initTradeDataFromNet();
    }


    /**
     * Parses the cached JSON into tradeInfos; since this runs from onCreate on the UI thread,
     * runOnUiThread runs updateAdapter at once.
     */
    private void initTradeDataFromDB() {
        Gson gson = new Gson();
        tradeInfos = gson.fromJson(dataSP.getString("typeData", ""), new TypeToken<List<TradeInfoModel>>() {
        }.getType());

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAdapter();
            }
        });
    }

    /**
     * Marks stored interest ids as selected, so it needs tagList already sized; for "3,7" each id
     * is checked against every subcatalog id, and if id 7 is at category 1, position 0, then
     * tagList.get(1)[0] becomes true. Ids with no match are ignored, and a non-numeric piece makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void initSelectState() {
        if (!"".equals(sp.getString("interested", ""))) {
            String[] interesteds = sp.getString("interested", "").split(",");

            for (int i = 0; i < interesteds.length; i++) {
                for (int j = 0; j < tradeInfos.size(); j++) {
                    for (int k = 0; k < tradeInfos.get(j).getSubcatalogList().size(); k++) {
                        if (Integer.valueOf(interesteds[i]).intValue() == tradeInfos.get(j).getSubcatalogList().get(k).getId()) {
                            tagList.get(j)[k] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * OkHttp calls these callbacks on a background thread, so every Toast and adapter update is
     * posted with runOnUiThread.
     */
    private void initTradeDataFromNet() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("http://api.example/api/trade/info");
        requestBuilder.method("GET", null);
        final Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SelectTagsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectTagsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a response code equal to NET_SUCCESS is treated as category data; anything
                // else shows the retry toast.
                if (response.code() == Constants.NET_SUCCESS) {
                    String typeData = response.body().string();
                    SharedPreferences.Editor typeEdit = dataSP.edit();
                    // Caching the raw body lets the next launch take the initTradeDataFromDB path;
                    // apply writes it asynchronously.
                    typeEdit.putString("typeData", typeData);
                    typeEdit.apply();
                    Gson gson = new Gson();
                    tradeInfos = gson.fromJson(typeData, new TypeToken<List<TradeInfoModel>>() {
                    }.getType());

                    SelectTagsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    });
                } else {
                    // The body is closed here because it is not read on this branch, which
                    // releases the connection.
                    response.body().close();
                    SelectTagsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectTagsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void setListener() {
        //完成
        tv_to_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Collects the selected ids in category order and then tag order, e.g. selections (0,2) with
     * id 12 and (1,0) with id 30 give "12,30"; with nothing selected an empty string is still
     * sent.
     */
    private void sendData() {
        if (tagList == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < tagList.size(); i++) {
            for (int j = 0; j < tagList.get(i).length; j++) {
                if (tagList.get(i)[j]) {
                    // Only ids after the first get a comma before them, so the string has no
                    // leading or trailing comma.
                    if (buffer.length() == 0) {
                        buffer.append(tradeInfos.get(i).getSubcatalogList().get(j).getId());
                    } else {
                        buffer.append(",");
                        buffer.append(tradeInfos.get(i).getSubcatalogList().get(j).getId());
                    }
                }
            }
        }
        updateTags(buffer.toString());
    }

    /**
     * Rebuilds all selection state from scratch, so the only selections carried over are the ones
     * reloaded from preferences.
     */
    private void updateAdapter() {
        tagList = new ArrayList();
        grideViewAdapters = new ArrayList<>();
        dataCallBack = new YYUtils.DataCallBack() {
            @Override
            public boolean selectCallBack(int oneClass, int type) {
                if (tagList.get(oneClass)[type]) {
                    tagList.get(oneClass)[type] = false;
                    return false;
                } else {
                    tagList.get(oneClass)[type] = true;
                    return true;
                }
            }
        };
        // New arrays start all false, and each one's length equals its category's tag count, so
        // indices line up with the subcatalog list.
        for (int i = 0; i < tradeInfos.size(); i++) {
            tagList.add(new boolean[tradeInfos.get(i).getSubcatalogList().size()]);
        }

        //初始化选择状态
        initSelectState();

        for (int i = 0; i < tradeInfos.size(); i++) {
            grideViewAdapters.add(new MyTagsGridViewAdapter(getApplicationContext(), i, dataCallBack
                    , tradeInfos.get(i).getSubcatalogList(), tagList.get(i)));
        }
        // The list adapter gets the categories and their grid adapters at matching positions.
        myTagsListAdapter.updateData(tradeInfos, grideViewAdapters);
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header and footer are inflated without a parent and made unclickable, and they are
        // added to the ListView before setAdapter.
        headView = inflater.inflate(R.layout.select_tag_head, null);
        headView.setClickable(false);
        footView = inflater.inflate(R.layout.select_tag_foot, null);
        footView.setClickable(false);

        tv_to_find = (TextView) findViewById(R.id.tv_to_find);
        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setDividerHeight(0);
        myListView.addHeaderView(headView);
        myListView.addFooterView(footView);
        myTagsListAdapter = new MyTagsListAdapter(getApplicationContext());
        myListView.setAdapter(myTagsListAdapter);
    }

    /**
     * Posts {"interested": tagsStr} as JSON with the stored token as a Bearer header and the
     * stored user id in the path.
     */
    private void updateTags(String tagsStr) {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("interested", tagsStr);
        String jsonStr = jsonObject.toString();
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonStr);

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://api.example/api/user/%s/update/interest/", userId))
                .post(requestBody)
                .build();

        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SelectTagsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectTagsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // The server's returned interest string is stored rather than tagsStr, and
                    // initSelectState reads it the next time the screen opens.
                    UpdateTagModel updateTagModel = gson.fromJson(response.body().string(), UpdateTagModel.class);

                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("interested", updateTagModel.getInterested());
                    // commit writes synchronously, so the new value is saved before the activity
                    // finishes.
                    edit.commit();

                    finish();
                    SelectTagsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectTagsActivity.this,"添加标签成功",Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    response.body().close();
                    SelectTagsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectTagsActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
}
