/*
 * Shows the logged-in user's activities as a paged pull-to-refresh list, with two tabs: activities
 * the user joined (type 1) and activities the user started (type 0). Every reload path sets page
 * to 0, clears myActivityModelList and calls initMyActivityData, which posts a form request. The
 * request's callbacks post all view changes back to the UI thread. A non-empty page is appended to
 * the shared list and advances page by limits, and the adapter is then handed the whole list.
 * Pull-down reloads from the start and pull-up fetches from the current offset. A fixed one-second
 * timer, not the response, ends the refresh spinner.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyActivityAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyActivityModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyActivityActivity extends YYBaseActivity{

    private RelativeLayout rl_join;
    private RelativeLayout rl_issue;
    private View line_join;
    private View line_issue;
    /**
     * 1 selects joined activities and 0 started ones. It is sent as the type form field and also
     * decides which screen an item tap opens.
     */
    private int type = 1;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;
    private ImageView iv_back;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MyActivityAdapter mAdapter;
    /**
     * Rows gathered from every page loaded since the last reset. The adapter is given this same
     * list after each successful response.
     */
    private List<MyActivityModel.DataBean> myActivityModelList;
    /**
     * Start offset of the next request, not a page number. It grows by limits only after a
     * non-empty page is applied, so with limits 20 it goes 0, 20, 40.
     */
    private int page = 0;
    private int limits = 20;
    /**
     * Incremented for each request. A non-empty response is applied only while its captured number
     * still equals this field, so a page that arrives after a newer request has started is
     * dropped.
     */
    private int requestSeq;
    private String token;
    private SharedPreferences sp;
    private String userId;
    private OkHttpClient mOkHttpClient;

    private LinearLayout ll_noData;
    private TextView tv_noData;
    private ImageView iv_noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        //设置状态栏颜色
        setColor(this,getResources().getColor(R.color.popup_hide_word));
        // Read in initMyActivityData for the token that goes into the Authorization header.
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        myActivityModelList = new ArrayList<>();
        initView();
        setListener();
        // Paired with removeMsgNoticeReceiver in onDestroy, so notices reach onIMMsgReceiver only
        // while the screen exists.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // An incoming message only reveals the red dot. Nothing here hides it again.
        if(iv_msgDot.getVisibility() == View.GONE){
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Reloads from the first page each time the screen returns, but only for a logged-in user.
        // Clearing the list first keeps the fresh first page from being appended after the old
        // rows.
        if(isLogged()){
            YYUtils.showRedDot(iv_msgDot);
            page = 0;
            myActivityModelList.clear();
            initMyActivityData();
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        rl_join = (RelativeLayout) findViewById(R.id.rl_join);
        line_join = findViewById(R.id.line_join);
        rl_issue = (RelativeLayout) findViewById(R.id.rl_issue);
        line_issue = findViewById(R.id.line_issue);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh in setListener.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels
                = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels
                = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        mListView = mPullToRefreshListView.getRefreshableView();
        mAdapter = new MyActivityAdapter(this.getApplicationContext());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //我参与的活动
        rl_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs moves the underline, changes type and restarts paging from offset
                // 0. The list is cleared so rows from the other tab are not mixed in.
                line_join.setVisibility(View.VISIBLE);
                line_issue.setVisibility(View.GONE);
                type = 1;
                page = 0;
                myActivityModelList.clear();
                initMyActivityData();
            }
        });
        //我发起的活动
        rl_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line_join.setVisibility(View.GONE);
                line_issue.setVisibility(View.VISIBLE);
                type = 0;
                page = 0;
                myActivityModelList.clear();
                initMyActivityData();
            }
        });
        //消息按钮
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        //ListView的item点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Started activities (type 0) open the editor with the whole serialized row.
                // Joined ones (type 1) open the detail screen with only the activity id.
                if(type==0){
                    Intent intent = new Intent(MyActivityActivity.this,EditActivityStepOneActivity.class);
                    // The click position is one past the list index, so position 1 maps to element
                    // 0.
                    MyActivityModel.DataBean myActivityModel = myActivityModelList.get(position-1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyActivityModel",myActivityModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(type==1){
                    Intent intent = new Intent(MyActivityActivity.this,ActivityDetailREActivity.class);
                    Bundle bundle = new Bundle();
                    // 传入activity的id
                    bundle.putSerializable("activityId",myActivityModelList.get(position - 1).getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //刷新监听
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Does not change page itself. The request uses the offset already advanced by the
                // last non-empty response. With 40 rows loaded it asks for 40 to 60.
                initMyActivityData();
                // The spinner is stopped after 1000 ms whether or not the response has arrived.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束刷新动作
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });

        // The empty-state image and text both act as a retry from the first page.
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
     * Shared reset used by pull-down and the empty-state taps: offset 0, empty list, new request,
     * then the same one-second spinner stop as pull-up.
     */
    private void refreshList() {
        page = 0;
        myActivityModelList.clear();
        initMyActivityData();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 结束下拉刷新动作
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }

    private void initMyActivityData() {
        // endNumber is start plus limits. With page 40 and limits 20 the form carries startNumber
        // 40 and endNumber 60.
        RequestBody requestBodyPost = new FormBody.Builder()
                .add("userId",YYUtils.getLoginUserId(getApplicationContext()))
                .add("type", String.valueOf(type))//0 我发起的 1 我参与的
                .add("startNumber", String.valueOf(page))
                .add("endNumber", String.valueOf(page + limits))
                .build();
        // Captured before enqueueing so the callback can tell whether a newer request has started
        // since.
        final int seq = ++requestSeq;
        OkHttpClient client = new OkHttpClient();
        Request requestPost = new Request.Builder()
                .header("Authorization","Bearer " + sp.getString("token", null))
                .url("https://service.example/hb/activity/selectMyCenterActivity")
                .post(requestBodyPost)
                .build();
        // OkHttp runs these callbacks off the main thread, so every view or list change below is
        // wrapped in runOnUiThread.
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the retry message. Tapping it calls refreshList.
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status equal to Constants.NET_SUCCESS has its body parsed. Any other
                // status goes to the failure branch, which closes the response.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    MyActivityModel myActivityModel = gson.fromJson(response.body().string(), MyActivityModel.class);
                    final List<MyActivityModel.DataBean> activityContents = myActivityModel.getData();
                    if (activityContents != null) {
                        if (activityContents.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops a non-empty page if initMyActivityData ran again after
                                    // this request, so the list and offset are not advanced for
                                    // stale data.
                                    if (seq != requestSeq) {
                                        return;
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                    myActivityModelList.addAll(activityContents);
                                    // The offset advances in the same UI-thread step as the
                                    // append, so page always matches the number of rows held.
                                    page += limits;
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty reply at offset 0 means there are no activities at
                                    // all, so the empty state is shown. A later empty page only
                                    // means the list ran out, so a toast is shown instead.
                                    if (page == 0) {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("没有相关活动");
                                    } else {
                                        Toast.makeText(MyActivityActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    } else{
                        // A missing data array is treated like an empty first page.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("没有相关活动");

                            }
                        });
                    }
                    // Runnables posted from the callback thread run in posting order, so this
                    // update runs after the branch above has appended its rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateDataChanged(myActivityModelList);
                        }
                    });
                } else {
                    // Closed here because the body is never read on this path.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The outer runnable already runs on the UI thread, so this inner call
                            // runs its body at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ll_noData.setVisibility(View.VISIBLE);
                                    tv_noData.setText("加载失败，请点击重新加载");
                                }
                            });
                        }
                    });
                }
            }
        });
    }

}
