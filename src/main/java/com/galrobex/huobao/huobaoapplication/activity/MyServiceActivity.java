/*
 * Lists the logged-in user's services in a pull-to-refresh list, loaded page by page over OkHttp
 * with the userId and token from the "loginUser" preferences. Resetting from onResume, pull-down
 * or the empty-state panel clears the list and fetches from offset 0, while pull-up fetches at the
 * current offset. Responses come back on an OkHttp thread and make their list and view changes
 * inside runOnUiThread. Before appending, a response checks that page still equals the offset it
 * was requested with. Tapping a row opens EditMyServiceActivity with that row's product.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyServiceAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyServiceActivity extends YYBaseActivity {

    private ImageView iv_back;
    private PullToRefreshListView lv_service;
    private MyServiceAdapter mAdapter;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_noData;
    private ListView mListView;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;

    /**
     * Backing data for the adapter. It is emptied on reset and extended by each accepted page, and
     * list row i maps to element i-1.
     */
    private List<MyServiceNewModel.ListProductBean> myServiceModelList = new ArrayList<>();
    /**
     * Offset for the next request. It is 0 after a reset and grows by limits per accepted page (0,
     * 20, 40, ...). It also serves as the guard that rejects stale pages.
     */
    private int page = 0;
    private int limits = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        setColor(MyServiceActivity.this, getResources().getColor(R.color.popup_hide_word));
        // Each request reads userId and token from these preferences.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        initView();


        setListener();
        // Registers the receiver behind onIMMsgReceiver. onDestroy unregisters it before
        // super.onDestroy.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // An incoming message shows the dot if it is currently hidden.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Only logged-in users trigger a load. Each resume discards the current rows and fetches
        // again from offset 0.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
            page = 0;
            myServiceModelList.clear();
            initMyServiceData();
        }
        super.onResume();
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login instead of the message screen.
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyServiceActivity.this, EditMyServiceActivity.class);
                Bundle bundle = new Bundle();
                // Passes the row's product rather than the row itself. The minus one skips the
                // pull-to-refresh header at position 0, so tapping the first service (i = 1) reads
                // element 0.
                bundle.putSerializable("productInfo", myServiceModelList.get(i - 1).getProduct());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        lv_service.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down performs a full reset through refreshList.
                refreshList();

            }

            // Load-more keeps page and the list as they are, so the new rows are appended after
            // the existing ones.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //请求数据
                MyServiceActivity.this.initMyServiceData();
                // The spinner closes after a fixed 1000 ms, whichever comes first, the response or
                // the delay.
                lv_service.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新完毕
                        if (lv_service.isRefreshing()) {
                            lv_service.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });

        iv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList();
            }
        });
        tv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList();
            }
        });
    }

    /**
     * Sets page to 0 and clears the list before fetching. Because of this reset, any page still in
     * flight fails the start check and is not appended. It also closes the pull-down spinner after
     * a second.
     */
    private void refreshList() {
        page = 0;
        myServiceModelList.clear();
        initMyServiceData();
        //一秒后关闭刷新状态
        lv_service.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_service.isRefreshing()) {
                    lv_service.onRefreshComplete();
                }
            }
        }, 1000L);
    }

    private void initMyServiceData() {
        // Copies the offset used by this request. The callback compares it with page before
        // appending, which drops results from a request made before a reset. For example, a
        // request issued with start=20 that arrives after a reset to 0 is discarded.
        final int start = page;
        // Puts the offset and page size into the query, for example start=20&limits=20 for the
        // second page.
        String path = String.format("https://backend.example/api/user/%s/products?start=%d&limits=%d", sp.getString("userId", ""), start, limits);
        //构建请求的接口地址
        Request.Builder builder = new Request.Builder().url(path);
        //配置参数
        builder.method("GET", null);
        //从sp获取存储在本地的token
        Request request = builder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        //调用请求接口
        Call mcall = mOkHttpClient.newCall(request);
        // The call runs asynchronously and calls back on an OkHttp thread, so every UI change
        // below is posted to the main thread.
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error shows the panel with retry text. Tapping the panel runs
                        // refreshList.
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status skips parsing and shows the retry text.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // Marked final so the runnable below can read the parsed product list.
                    final MyServiceNewModel myServiceNewModel = gson.fromJson(response.body().string(), MyServiceNewModel.class);
                    // A retCode of 0 means a page is present. Anything else shows the retry text.
                    if (myServiceNewModel.getRetCode() == 0) {
                        if (myServiceNewModel.getListProduct() == null || myServiceNewModel.getListProduct().size() == 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Handles an empty page. A positive offset means load-more
                                    // reached the end, so a "no more data" toast appears and the
                                    // rows stay. At offset 0 the panel reports that the user has
                                    // no services.
                                    if (page > 0) {
                                        Toast.makeText(MyServiceActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("您还没有服务");
                                    }
                                }
                            });
                        } else {
                            //数据添加
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // page moved after this request was made (a reset, or another
                                    // page already accepted), so this result is dropped.
                                    if (start != page) {
                                        return;
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                    // Advances the offset only when a page is accepted, for
                                    // example from 20 to 40.
                                    page += limits;
                                    myServiceModelList.addAll(myServiceNewModel.getListProduct());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    }

                    //通知更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable is posted after the branch's runnable from the same
                            // thread, so it runs after the addAll and pushes the extended list to
                            // the adapter. On empty or failed replies it simply redraws the
                            // current rows.
                            mAdapter.updateDataChanged(myServiceModelList);
                        }
                    });

                } else {
                    // The body is unread on this path, so it is closed here. The success path
                    // consumes it with string().
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_noData.setVisibility(View.VISIBLE);
                            tv_noData.setText("加载失败，请点击重新加载");
                        }
                    });
                }

            }
        });
    }


    @Override
    protected void initView() {
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_service = (PullToRefreshListView) findViewById(R.id.lv_mService);
        // BOTH enables pull-down and pull-up, which map to the two refresh callbacks set in
        // setListener.
        lv_service.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_service.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = lv_service.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        // The wrapped ListView is taken directly so row spacing can be set on it.
        mListView = lv_service.getRefreshableView();
        mListView.setDividerHeight(10);
        // The adapter starts empty and receives data only through updateDataChanged.
        mAdapter = new MyServiceAdapter(getApplicationContext());
        lv_service.setAdapter(mAdapter);
    }
}
