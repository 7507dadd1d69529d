/*
 * Resolves a subcategory id to its display name and writes that name into a TextView. initTypeName
 * records the context, id and view, then parses the trade list JSON cached under "typeData" in the
 * "dataInfo" preferences. When nothing is stored, it fetches the list over HTTP with OkHttp and
 * caches the body. Both paths search each catalog's subcatalog list for the first matching id and
 * pass its name to a Handler, which sets the text. If no id matches or the request fails, the view
 * keeps its text.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TypeUtil {

    private int typeId;

    private Context context;

    /**
     * Parsed list of catalogs; the network path replaces it, and the cache path keeps it once set.
     */
    private List<TradeInfoModel> tradeInfos;

    private TextView textView;
    private SharedPreferences dataSP;

    /**
     * Fields are set first because both the lookup and the asynchronous callback read them.
     */
    public void initTypeName(Context context, int typeId, TextView textView){
        this.context = context;
        this.textView = textView;
        this.typeId = typeId;
        dataSP = context.getSharedPreferences("dataInfo",Context.MODE_PRIVATE);
        // An absent or empty cache value selects the network path.
        if(!"".equals(dataSP.getString("typeData",""))){
            initTradeDataFromDB();
        }else{
            initTradeDataFromNet();
        }
    }
    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that constructs
     * the TypeUtil. The name is therefore set on that thread, which lets the OkHttp callback
     * update the view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            textView.setText((String)msg.obj);
        }
    };

    //访问网络获取类型列表
    private void initTradeDataFromNet(){
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().url("http://api.example/api/trade/info");

        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp background thread; onFailure does nothing.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == Constants.NET_SUCCESS){
                    // string() consumes the body, so it is read once and the result is reused for
                    // both caching and parsing.
                    String data = response.body().string();
                    SharedPreferences.Editor typeEdit = dataSP.edit();
                    typeEdit.putString("typeData",data);
                    typeEdit.apply();
                    Gson gson = new Gson();
                    tradeInfos = gson.fromJson(data,new TypeToken<List<TradeInfoModel>>(){}.getType());
                    for(int i = 0;i < tradeInfos.size();i++){
                        for(int j =0;j < tradeInfos.get(i).getSubcatalogList().size();j++){
                            if(typeId == tradeInfos.get(i).getSubcatalogList().get(j).getId()){
                                Message message = new Message();
                                message.obj = tradeInfos.get(i).getSubcatalogList().get(j).getName();
                                handler.sendMessage(message);
                                return;
                            }
                        }
                    }

                }else{
                    response.close();
                }
            }
        });

    }

    //从本地缓存获取类型列表
    private void initTradeDataFromDB(){
        Gson gson = new Gson();
        if(!"".equals(dataSP.getString("typeData",""))){
            // Parses only while tradeInfos is null; later calls on the same instance reuse the
            // parsed list for the lookup.
            if(tradeInfos == null){
                tradeInfos = gson.fromJson(dataSP.getString("typeData",""),
                        new TypeToken<List<TradeInfoModel>>(){}.getType());
            }
            // Uses the same nested search as the network path: the first subcatalog whose id
            // equals typeId wins, and the method then returns.
            for(int i = 0;i < tradeInfos.size();i++){
                for(int j =0;j < tradeInfos.get(i).getSubcatalogList().size();j++){
                    if(typeId == tradeInfos.get(i).getSubcatalogList().get(j).getId()){
                        Message message = new Message();
                        message.obj = tradeInfos.get(i).getSubcatalogList().get(j).getName();
                        handler.sendMessage(message);
                        return;
                    }
                }
            }

        }
    }

}
