/*
 * Second step of posting a demand: it takes the fields gathered earlier from the Intent extras,
 * shows trade categories each with a grid of subcategories, lets the user pick one subcategory,
 * and posts everything as a multipart form. Category data comes from the "typeData" JSON string
 * cached in the "dataInfo" preferences, or, when that is empty, is fetched from the server and
 * cached there. Selection lives in tagList, one boolean array per category, handed to the matching
 * grid adapter; picking a cell sets tradeID, rewrites every flag and refreshes every grid. Submit
 * is refused until tradeID is set, and the button stays disabled until the request callback
 * restores it.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.PostSelectTypeGridAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.PostSelectTypeListAdapter;
import com.galrobex.huobao.huobaoapplication.model.PostDemandResponseModel;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostDemandStep2Activity extends AutoLayoutActivity {

    private ImageView iv_backHome;
    private Button btn_lastStep;
    private Button btn_submit;
    private SharedPreferences sp;
    private SharedPreferences dataSP;
    private PostSelectTypeListAdapter mListAdapter;
    private ListView myListView;
    private View headView;
    /**
     * One flag array per category, sized to that category's subcategory list; a flag is true when
     * that subcategory's id equals tradeID.
     */
    private List<boolean[]> tagList;
    private List<PostSelectTypeGridAdapter> gridViewAdapters;
    private List<TradeInfoModel> tradeInfos;
    /**
     * Id of the chosen subcategory as text; null until the user taps a grid cell, which is what
     * the submit check relies on.
     */
    private String tradeID;
    private YYUtils.DataCallBack dataCallBack;
    private String name;
    private String description;
    private String price;
    private String units;
    private String startTime;
    private String endTime;
    private String type;
    private String cityName;
    private OkHttpClient mOkHttpClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_demand_step2);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        dataSP = getSharedPreferences("dataInfo",MODE_PRIVATE);
        // Order matters: updateAdapter, which either loader triggers, uses mListAdapter, and
        // initView must create it first.
        initData();
        initView();
        setListener();
        // A non-empty cached string means the categories were fetched before, so the network call
        // is skipped.
        if(!"".equals(dataSP.getString("typeData",""))){
            initTradeDataFromDB();
        }else {
            initTradeDataFromNet();
        }

    }


    private void initData(){
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
        price = intent.getStringExtra("price");
        units = intent.getStringExtra("units");
        cityName = intent.getStringExtra("city");
        // Start and end are both derived from the same clock reading taken at the time this screen
        // is created, not at submit time.
        startTime = DateHelper.getSDataFromLong(System.currentTimeMillis());
        // Every demand posted from this screen ends a year after it starts and carries this same type.
        endTime = DateHelper.getSDataFromLong(System.currentTimeMillis() + 31536000000L);
        type = "online";
    }
    private void initView(){
        iv_backHome = (ImageView) findViewById(R.id.iv_backHome);
        btn_lastStep = (Button) findViewById(R.id.btn_lastStep);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        headView = LayoutInflater.from(this).inflate(R.layout.item_post_demand_type_header,null);
        headView.setClickable(false);
        myListView = (ListView) findViewById(R.id.myListView);
        myListView.setDividerHeight(0);
        // The header is added before setAdapter, which older ListView versions require.
        myListView.addHeaderView(headView);
        mListAdapter = new PostSelectTypeListAdapter(getApplicationContext());
        myListView.setAdapter(mListAdapter);
    }
    private void setListener(){
        iv_backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes home and finishes this screen, unlike the previous-step button, which only
                // finishes it and returns to whatever launched it.
                startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
                finish();
            }
        });
        btn_lastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast asks the user to choose a category before submitting.
                if(tradeID==null||"".equals(tradeID)){
                    Toast.makeText(PostDemandStep2Activity.this,"请选择分类后提交",Toast.LENGTH_SHORT).show();
                }else {
                    // Disabling the button and showing "submitting" text blocks a second post
                    // while this one is in flight; each branch of the callback below sets it back.
                    btn_submit.setClickable(false);
                    btn_submit.setBackgroundResource(R.drawable.btn_background_grayc);
                    btn_submit.setText("提交中...");
                    sendMultipart();
                }
            }
        });
    }
    private void sendMultipart(){
        // Empty strings are used when the user has no saved token or id; the request is still
        // sent.
        final String token = sp.getString("token", "");
        final String userId = sp.getString("userId", "");
        mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("name",name);
        builder.addFormDataPart("description",description);
        builder.addFormDataPart("tradeID",""+tradeID);
        // Concatenating with an empty string turns a null price or tradeID into the text "null"
        // instead of throwing.
        builder.addFormDataPart("price",""+price);
        builder.addFormDataPart("units",units);
        builder.addFormDataPart("startTime",startTime);
        builder.addFormDataPart("endTime",endTime);
        builder.addFormDataPart("type",type);
        // Longitude and latitude are sent as empty fields; every demand from this screen is also
        // posted with status "valid".
        builder.addFormDataPart("lng","");
        builder.addFormDataPart("lat","");
        builder.addFormDataPart("cityName",cityName);
        builder.addFormDataPart("status","valid");
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://market-app.example/api/user/%s/publish/demand/",userId))
                .post(requestBody)
                .build();
        // OkHttp runs these callbacks on a background thread, so every change to the button or any
        // new screen goes through runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         btn_submit.setClickable(true);
                         btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                         btn_submit.setText("提交");
                     }
                 });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // Parsing sits in a try so that a body that is not valid JSON ends as a null
                    // model and the button is restored, rather than the callback throwing.
                    PostDemandResponseModel parsed = null;
                    try {
                        parsed = gson.fromJson(response.body().string(), PostDemandResponseModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The anonymous Runnables below can only capture effectively final locals, and
                    // parsed is reassigned, so it is copied here.
                    final PostDemandResponseModel postDemandResponseModel = parsed;
                    if(postDemandResponseModel == null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_submit.setClickable(true);
                                btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                                btn_submit.setText("提交");
                            }
                        });
                        return;
                    }
                    // A return code of 0 means the server accepted the demand; any other code
                    // shows the server's message in a dialog.
                    if(postDemandResponseModel.getRetCode()==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PostDemandStep2Activity.this,"发布成功",Toast.LENGTH_SHORT).show();
                                btn_submit.setClickable(true);
                                btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                                btn_submit.setText("提交");
                                Intent intent = new Intent(PostDemandStep2Activity.this,PostDemandFinishActivity.class);
                                // This screen is not finished, so backing out of the finish screen
                                // returns here.
                                intent.putExtra("demandId",postDemandResponseModel.getDemandID());
                                startActivity(intent);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The button is only re-enabled once the dialog is cancelled or
                                // confirmed, so it stays grey while the message is shown.
                                new AlertDialog.Builder(PostDemandStep2Activity.this)
                                        .setTitle("提示")
                                        .setMessage(postDemandResponseModel.getRetMsg())
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                btn_submit.setClickable(true);
                                                btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                                                btn_submit.setText("提交");
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                btn_submit.setClickable(true);
                                                btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                                                btn_submit.setText("提交");
                                            }
                                        }).show();
                            }
                        });
                    }
                }else{
                    // The unread body is closed so OkHttp can release the connection.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_submit.setClickable(true);
                            btn_submit.setBackgroundResource(R.drawable.btn_background_rec);
                            btn_submit.setText("提交");
                        }
                    });
                }
            }
        });
    }
    /**
     * Called from onCreate on the main thread, so runOnUiThread runs updateAdapter straight away.
     */
    private void initTradeDataFromDB(){
        Gson gson = new Gson();
        // The tradeInfos null check keeps an already parsed list from being parsed again.
        if(!"".equals(dataSP.getString("typeData",""))&&tradeInfos == null){
            tradeInfos = gson.fromJson(dataSP.getString("typeData",""),new TypeToken<List<TradeInfoModel>>(){}.getType());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdapter();
                }
            });
        }
    }
    private void initTradeDataFromNet(){
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String url = "https://market-app.example/api/trade/info";
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        // 开始异步请求
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==Constants.NET_SUCCESS){
                    // The raw body is stored before parsing, so later visits take the cached path
                    // in onCreate.
                    String typeData = response.body().string();
                    SharedPreferences.Editor typeEdit = dataSP.edit();
                    typeEdit.putString("typeData",typeData);
                    typeEdit.apply();
                    Gson gson = new Gson();
                    // tradeInfos is set on the OkHttp thread; only the adapter update is handed to
                    // the main thread.
                    tradeInfos = gson.fromJson(typeData,new TypeToken<List<TradeInfoModel>>(){}.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    });
                }else {
                    response.body().close();
                }
            }
        });
    }
    /**
     * Rebuilds all selection state and grid adapters from tradeInfos and gives them to the list
     * adapter; each grid adapter gets its category index, the shared callback, its subcategory
     * list and its flag array.
     */
    private void updateAdapter(){
        tagList = new ArrayList<>();
        gridViewAdapters = new ArrayList<>();
        dataCallBack = new YYUtils.DataCallBack() {
            @Override
            public boolean selectCallBack(int position, int p) {
                tradeID = String.valueOf(tradeInfos.get(position).getSubcatalogList().get(p).getId());
                initSelectState(tradeID);
                // Every grid is refreshed, because the flag that was cleared may sit in a
                // different category's grid.
                for(int i=0;i<gridViewAdapters.size();i++){
                    gridViewAdapters.get(i).notifyDataSetChanged();
                }
                return true;
            }
        };
        for(int i=0;i<tradeInfos.size();i++){
            // New boolean arrays start all false, so nothing shows as selected until
            // initSelectState runs.
            tagList.add(new boolean[tradeInfos.get(i).getSubcatalogList().size()]);
        }
        // Reapplies a selection made before the adapter was rebuilt; on first load tradeID is null
        // and this does nothing.
        initSelectState(tradeID);
        for(int i=0;i<tradeInfos.size();i++){
            gridViewAdapters.add(new PostSelectTypeGridAdapter(getApplicationContext(),i,dataCallBack,tradeInfos.get(i).getSubcatalogList(),tagList.get(i)));
        }
        mListAdapter.updateData(tradeInfos,gridViewAdapters);
    }
    /**
     * Sets exactly the cells whose id matches tradeID to true and clears all others in every
     * category; a null or empty tradeID leaves the flags untouched.
     */
    private void initSelectState(String tradeID){
        if(tradeID!=null && !"".equals(tradeID)){
            for(int j=0;j<tradeInfos.size();j++){
                for(int k=0;k<tradeInfos.get(j).getSubcatalogList().size();k++){
                    if(Integer.valueOf(tradeID)==tradeInfos.get(j).getSubcatalogList().get(k).getId()){
                        tagList.get(j)[k]=true;
                    }else {
                        tagList.get(j)[k]=false;
                    }
                }
            }
        }
    }

}
