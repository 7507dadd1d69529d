/*
 * Shows the service search results for one query. onCreate reads search_text and userType from the
 * launching intent, and getSearchData POSTs them with fixed filter values as a JSON body. The
 * response is parsed into ServiceModel, and its FindContentsBean items are appended to
 * allServiceData, which feeds both the adapter and the item-click handler. The OkHttp callback
 * runs off the main thread and posts every list, footer and toast change through runOnUiThread.
 * pageNo is shared between those posted runnables, the callback thread and the tv_other handler,
 * and it decides which batch is requested next.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MatchServiceListAdapter;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LookForServiceResultActivity extends YYBaseActivity {

    private ImageView iv_back;
    /**
     * 返回搜索页面
     */
    private EditText et_Search;
    private TextView tv_other;
    private ListView lv_service;
    private View footView;
    private ImageView iv_nomore;
    private TextView tv_nomore;
    private LinearLayout ll_nodata;
    private MatchServiceListAdapter mFindListAdapter;

    /**
     * Only used in onCreate to read userId from the "loginUser" preferences.
     */
    private SharedPreferences sp = null;

    /**
     * These filter values go into every request body, and none of them changes in this class. So
     * cityName, serviceType, tradeID, catalogID, type, lowPrice, highPrice, distance, lng, lat,
     * limits and orderBy are always sent with these initial values.
     */
    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";
    private int tradeID = -1;
    private int catalogID = -1;
    private String type = "LATEST_PUBLISH";
    private int lowPrice = -1;
    private int highPrice = -1;
    private int userType;
    private int distance = 0;
    private double lng = 0;
    private double lat = 0;
    /**
     * An item offset, not a page index. After each non-empty batch it grows by limits, giving 0,
     * 15, 30 and so on, and it goes back to 0 when the server returns an empty list.
     */
    private int pageNo = 0;
    private int limits = 15;
    private String orderBy = "";
    private String userId;
    private String search_text;
    /**
     * Holds the rows on screen in server order. A list-view position is used directly as an index
     * into this list.
     */
    private List<ServiceModel.FindContentsBean> allServiceData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_for_service_result);
        setColor(this, getResources().getColor(R.color.popup_hide_word));


        // The intent must carry extras with search_text and userType;
        // LookForServiceStepTwoActivity puts userType 0, 1 or -1.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        search_text = bundle.getString("search_text");
        userType = bundle.getInt("userType");
        searchKey = search_text;
        allServiceData = new ArrayList<>();
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // Falls back to an empty string when nobody is logged in, and that value is sent as
        // userId.
        userId = sp.getString("userId", "");
        // Views must be found before setListener attaches handlers to them, and initData comes
        // last because the first request's callbacks touch those views.
        initView();
        setListener();
        initData();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_service = (ListView) findViewById(R.id.lv_service);

        // The footer is inflated without a parent and stays detached until a batch shorter than
        // limits arrives.
        footView = LayoutInflater.from(this).inflate(R.layout.search_result_list_foot, null);
        et_Search = (EditText) findViewById(R.id.et_Search);
        et_Search.setText(search_text);
        tv_other = (TextView) findViewById(R.id.tv_other);
        iv_nomore = (ImageView) footView.findViewById(R.id.iv_nomore);
        tv_nomore = (TextView) footView.findViewById(R.id.tv_nomore);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LookForServiceResultActivity.this, YYHomeMainActivity.class));
            }
        });
        et_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This drops the shown rows and requests the batch at the current pageNo, which
                // has already moved past them. Example: the first load at pageNo 0 returns 15
                // items and pageNo becomes 15, so a tap asks for offset 15. When a batch comes
                // back empty, pageNo resets to 0 and the next tap starts from the beginning.
                allServiceData.clear();
                getSearchData();
            }
        });
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view is not a data item
                if (position >= allServiceData.size()) {
                    return;
                }
                Intent intent = new Intent(LookForServiceResultActivity.this, ServiceDetailsActivity.class);
                // This works because no header view is added, so positions 0 to size-1 line up
                // with allServiceData.
                ServiceModel.FindContentsBean findContentsBean = allServiceData.get(position);
                Bundle bundle = new Bundle();
                // The detail screen gets the bean as a Serializable extra under the key
                // "findContentsBean".
                bundle.putSerializable("findContentsBean", findContentsBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initData() {

        // The adapter exists before the request is sent. Calling setAdapter after enqueue still
        // comes first, because the callback's UI runnables only run after onCreate returns.
        mFindListAdapter = new MatchServiceListAdapter(this);
        getSearchData();
        lv_service.setAdapter(mFindListAdapter);
    }

    private void getSearchData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cityName", cityName);
        jsonObject.addProperty("searchKey", searchKey);
        jsonObject.addProperty("serviceType", serviceType);
        jsonObject.addProperty("tradeID", tradeID);
        jsonObject.addProperty("catalogID", catalogID);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("lowPrice", lowPrice);
        jsonObject.addProperty("highPrice", highPrice);
        jsonObject.addProperty("userType", userType);
        jsonObject.addProperty("distance", distance);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("pageNo", pageNo);
        jsonObject.addProperty("limits", limits);
        jsonObject.addProperty("orderBy", orderBy);
        jsonObject.addProperty("userId", userId);
        final String jsonstr = jsonObject.toString();
        Log.i("JSON_PARAM", jsonstr);
        String url = "https://api.example/api/find/search";
        //获取数据
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        final Request requestPost = new Request.Builder().url(url).post(requestBody).build();
        // This captures the offset this request was built with, so the response can tell whether
        // pageNo moved while it was in flight.
        final int requestPageNo = pageNo;
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LookForServiceResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any other status goes to the else branch, which shows the failure toast.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads the whole body. A null findContents then skips straight to
                    // the adapter refresh with unchanged data.
                    final ServiceModel serviceModel = gson.fromJson(response.body().string(), ServiceModel.class);
                    List<ServiceModel.FindContentsBean> findContents = serviceModel.getFindContents();
                    if (findContents != null) {
                        if (findContents.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If another response for the same offset was already applied,
                                    // for example after two quick taps on tv_other, pageNo has
                                    // moved on and this duplicate batch is dropped.
                                    if (pageNo == requestPageNo) {
                                        allServiceData.addAll(findContents);
                                        pageNo = pageNo + limits;
                                    }
                                    // runOnUiThread runnables posted from one thread run in order.
                                    // So this removal always happens before the addFooterView
                                    // below, and the footer is never attached twice.
                                    lv_service.removeFooterView(footView);
                                    ll_nodata.setVisibility(View.GONE);
                                }
                            });
                            // Fewer items than limits (15) marks the last page, and the footer
                            // shows there is nothing more.
                            if (findContents.size() < limits) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lv_service.addFooterView(footView);
                                    }
                                });
                            }
                        } else {
                            // This resets the offset so the next request starts from the first
                            // batch again. It also shows the empty-state panel and hides the
                            // footer.
                            pageNo = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LookForServiceResultActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    lv_service.removeFooterView(footView);
                                }
                            });

                        }
                    }
                    // The adapter is refreshed with the accumulated list after every successful
                    // response, including empty or null batches.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFindListAdapter.updateData(allServiceData);
                        }
                    });
                } else {
                    // The body is not read on this path, so the response is closed here.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LookForServiceResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
}
