/*
 * Shows the logged-in user's demands in a pull-to-refresh list, fetched page by page over OkHttp
 * using the userId and token stored in the "loginUser" preferences. onResume, pull-down and taps
 * on the empty-state panel reset the offset, clear the list and fetch again from the start, while
 * pull-up fetches the next page at the current offset. Each request finishes on an OkHttp thread
 * and hands its view and list changes back through runOnUiThread. A generation counter keeps a
 * page from an older request from being appended after a reset. Tapping a row opens
 * EditMyDemandActivity with that demand.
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
import com.galrobex.huobao.huobaoapplication.adapter.MyDemandAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyDemandActivity extends YYBaseActivity {

    private ImageView iv_back;
    private ImageView iv_msgIcon;
    private PullToRefreshListView lv_demand;
    private MyDemandAdapter mAdapter;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    /**
     * Backing data for the adapter. It is cleared on every reset and grows by addAll as pages
     * arrive, and list row i maps to element i-1.
     */
    private List<MyDemandNewModel.ListDemandBean> listDemand = new ArrayList<>();
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_noData;
    private ListView mListView;
    /**
     * Offset sent as the start parameter. It grows by limits after each accepted non-empty page
     * (0, 20, 40, ...) and returns to 0 on reset. A nonzero value marks a load-more request when
     * an empty page comes back.
     */
    private int page = 0;
    private int limits = 20;
    /**
     * Bumped on every reset. Each request captures the value when it is issued, and its page is
     * appended only if the value has not changed by the time the response is handled.
     */
    private int requestGen = 0;
    private ImageView iv_msgDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_demand);
        setColor(MyDemandActivity.this, getResources().getColor(R.color.popup_hide_word));
        // Each request reads userId and token from here, so a later login or logout takes effect
        // on the next fetch.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        initView();
        setListener();
        // Lets onIMMsgReceiver fire while this screen exists. onDestroy removes the same receiver.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration made in onCreate.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // A newly arrived message turns the dot on if it is hidden.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Nothing is loaded for a logged-out user. Otherwise every return to this screen throws
        // away the loaded pages and fetches again from start=0.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
            // The bump must happen before the list is cleared, so that a response still in flight
            // from the previous load is dropped instead of being appended to the emptied list.
            requestGen++;
            page = 0;
            listDemand.clear();
            initMyDemandData();
        }
        super.onResume();
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages need a session, so a logged-out user is sent to the login screen
                // instead.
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
        lv_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyDemandActivity.this, EditMyDemandActivity.class);
                Bundle bundle = new Bundle();
                // Subtracts one because the pull-to-refresh header takes position 0, so a tap on
                // the first demand arrives as i = 1 and reads element 0.
                bundle.putSerializable("demandInfo", listDemand.get(i - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        lv_demand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyDemandActivity.this.refreshList();
            }

            // Load-more neither clears the list nor bumps requestGen, so the next page is appended
            // at the current offset.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //请求数据
                MyDemandActivity.this.initMyDemandData();
                // The spinner closes after a fixed 1000 ms, whether or not the response has
                // arrived. Rows still appear whenever the response lands.
                lv_demand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新完毕
                        if (lv_demand.isRefreshing()) {
                            lv_demand.onRefreshComplete();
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
     * Does the same reset as onResume and also closes the pull-down spinner after one second. It
     * serves pull-down and both empty-panel taps.
     */
    private void refreshList() {
        requestGen++;
        page = 0;
        listDemand.clear();
        initMyDemandData();


        //一秒后关闭刷新状态
        lv_demand.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_demand.isRefreshing()) {
                    lv_demand.onRefreshComplete();
                }
            }
        }, 1000L);
    }

    private void initMyDemandData() {
        // Captured before the request is sent, so the callback can tell whether a reset happened
        // while the request was in flight.
        final int gen = requestGen;
        // Sends page as the offset and limits as the page size. For example, the third load asks
        // for start=40&limits=20.
        String path = String.format("https://backend.example/api/user/%s/demands?start=%d&limits=%d", sp.getString("userId", ""), page, limits);
        //构建请求的接口地址
        Request.Builder builder = new Request.Builder().url(path);
        //配置参数
        builder.method("GET", null);
        //从sp获取存储在本地的token
        Request request = builder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        //调用请求接口
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue returns at once and calls back on an OkHttp thread, which is why every view
        // change below goes through runOnUiThread.
        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows the panel with a "load failed, tap to reload"
                        // text. Tapping the panel calls refreshList.
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the success status is parsed. Any other status closes the response and
                // shows the retry text.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    MyDemandNewModel myDemandNewModel = gson.fromJson(response.body().string(), MyDemandNewModel.class);
                    // A retCode of 0 means the body holds a page. Any other code shows the retry
                    // text.
                    if (myDemandNewModel.getRetCode() == 0) {
                        if (myDemandNewModel.getListDemand() == null || myDemandNewModel.getListDemand().size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Handles an empty page. A nonzero page means load-more went
                                    // past the end, so a "no more data" toast appears and the rows
                                    // already shown stay. At page 0 the user has no demands, so
                                    // the panel says so.
                                    if (page != 0) {
                                        Toast.makeText(MyDemandActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("您还没有需求");
                                    }
                                }
                            });
                        } else {
                            //数据添加
                            final List<MyDemandNewModel.ListDemandBean> newItems = myDemandNewModel.getListDemand();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reset happened after this request was issued, so the page
                                    // belongs to the discarded list and is skipped.
                                    if (gen != requestGen) {
                                        return;
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                    // Advances the offset only when a page is accepted, for
                                    // example from 0 to 20 after the first twenty rows.
                                    page += limits;
                                    listDemand.addAll(newItems);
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
                            // This runnable is posted from the same thread after the branch's own
                            // runnable, so it runs after the addAll and the adapter sees the new
                            // page. It also runs after empty or failed replies, which simply
                            // redraws the current list.
                            mAdapter.updateDataChanged(listDemand);
                        }
                    });

                } else {
                    // The body is never read on this path, so it is closed here. The success path
                    // consumes it through string().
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
        lv_demand = (PullToRefreshListView) findViewById(R.id.lv_mDemand);
        // BOTH turns on pull-down and pull-up, which drive onPullDownToRefresh and
        // onPullUpToRefresh.
        lv_demand.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_demand.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = lv_demand.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示

        // The inner ListView holds the rows, and spacing is set on it directly.
        mListView = lv_demand.getRefreshableView();
        mListView.setDividerHeight(10);
        // The adapter starts empty and is filled only through updateDataChanged after each
        // response.
        mAdapter = new MyDemandAdapter(getApplicationContext());
        lv_demand.setAdapter(mAdapter);
    }
}
