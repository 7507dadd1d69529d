/*
 * Shows a paged list of activities fetched from the server, sorted by time or by distance, with
 * pull-down to reload and pull-up to load more. onCreateView reads the saved location, builds the
 * views, wires the listeners and requests the first page. Each request posts the sort type, the
 * location and a window from startNumber to startNumber + limits. A successful page is appended on
 * the UI thread to activityData, which the adapter also holds, and it moves startNumber forward.
 * refreshList resets the window, empties the list and raises requestGeneration, so that a page
 * answered for an older list is not appended. The header icons open posting or messages, or the
 * login screen, and a message broadcast shows the red dot while the fragment is started.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrobex.huobao.huobaoapplication.activity.ActivityDetailREActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMMsgActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostActivityStepOneActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.adapter.ActivityAdapter;
import com.galrobex.huobao.huobaoapplication.model.ActivityListDataModel;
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

/**
 * 活动
 */

public class ActivityFragment extends YYBaseFragment {

    private ImageView iv_noData,   //无数据背景
            iv_msgIcon,                //消息图标
            iv_msgDot,                 //消息红点
            iv_post;                  //发布按钮
    private LinearLayout ll_noData;   //无数据布局
    private TextView tv_noData,       //无数据文本
            tv_time,                  //时间
            tv_distance;              //距离
    private RelativeLayout rl_time,   //时间布局
            rl_distance;              //距离布局
    private View line_time,           //时间下划线
            line_distance;            //距离下划线
    private PullToRefreshListView activity_list;  //活动列表
    private SharedPreferences myLocationSP;
    /**
     * type is sent as the "type" form field and selects the sort order. startNumber and limits
     * together form the requested window: for example, startNumber 20 with limits 20 asks for
     * items 20 to 40.
     */
    private int type = 0,             //0->时间，1->距离
            startNumber = 0,          //起始值
            limits = 20;              //每次加载20条数据
    private ActivityAdapter activityAdapter;
    /**
     * This is the same list the adapter is built with, so appending to it or clearing it here
     * changes what the adapter holds.
     */
    private List<ActivityListDataModel.DataBean> activityData = new ArrayList<>();
    // Raised by refreshList; a page from an earlier generation is not appended.
    private int requestGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aFView = inflater.inflate(R.layout.fragment_activity, container, false);
        // Latitude and longitude are read from these preferences for every request; if a key is
        // missing, an empty string is sent for it.
        myLocationSP = getActivity().getSharedPreferences("myLocation", Context.MODE_PRIVATE);
        initView(aFView);
        setListener();
        initActivityData();
        return aFView;
    }

    @Override
    public void onStart() {
        // The receiver is added in onStart and removed in onStop, so onIMMsgReceiver only fires
        // while the fragment is started.
        addMsgNoticeReceiver();
        super.onStart();
    }

    @Override
    public void onResume() {
        if (YYUtils.isLogged(getActivity())) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only a dot that is GONE is made visible; a dot that is already visible or INVISIBLE is
        // left as it is.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View aFView) {
        ll_noData = (LinearLayout) aFView.findViewById(R.id.ll_noData);
        iv_noData = (ImageView) aFView.findViewById(R.id.iv_noData);
        tv_noData = (TextView) aFView.findViewById(R.id.tv_noData);
        iv_msgIcon = (ImageView) aFView.findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) aFView.findViewById(R.id.iv_msgDot);
        iv_post = (ImageView) aFView.findViewById(R.id.iv_post);
        rl_time = (RelativeLayout) aFView.findViewById(R.id.rl_time);
        tv_time = (TextView) aFView.findViewById(R.id.tv_time);
        line_time = aFView.findViewById(R.id.line_time);
        rl_distance = (RelativeLayout) aFView.findViewById(R.id.rl_distance);
        tv_distance = (TextView) aFView.findViewById(R.id.tv_distance);
        line_distance = aFView.findViewById(R.id.line_distance);
        activity_list = (PullToRefreshListView) aFView.findViewById(R.id.activity_list);
        // BOTH enables the two gestures routed in setListener: pulling down calls
        // onPullDownToRefresh and pulling up calls onPullUpToRefresh.
        activity_list.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置PullRefreshListView下拉刷新时的加载提示
        ILoadingLayout startLabels = activity_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        // 设置PullRefreshListView上拉加载时的加载提示
        ILoadingLayout endLabels = activity_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 加载时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示

        ListView activityLV = activity_list.getRefreshableView();
        activityLV.setDivider(new ColorDrawable(Color.WHITE));
        activityLV.setDividerHeight(40);
        // The adapter shares activityData, and later calls pass that same list to updateData.
        activityAdapter = new ActivityAdapter(getActivity(), activityData);
        activity_list.setAdapter(activityAdapter);
    }

    @Override
    protected void setListener() {
        iv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), PostActivityStepOneActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YYUtils.isLogged(getActivity())) {
                    startActivity(new Intent(getActivity(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is set before refreshList runs, so the reload posts the newly chosen sort.
                // Clicking the tab that is already active does nothing.
                if (type != 0) {
                    type = 0;
                    startNumber = 0;
                    refreshList();
                    updateTabUi(tv_time, line_time);
                }
            }
        });

        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 1) {
                    type = 1;
                    startNumber = 0;
                    refreshList();
                    updateTabUi(tv_distance, line_distance);
                }
            }
        });

        activity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from the first page, while pull-up continues from the
                // current startNumber without clearing the list.
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initActivityData();
            }
        });

        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLogged()) {
                    //查看活动详情
                    Intent intent = new Intent(getActivity(), ActivityDetailREActivity.class);
                    // position counts the header row of the pull-to-refresh ListView, so one is
                    // subtracted to index into activityData.
                    intent.putExtra("activityId", activityData.get(position - 1).getId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        iv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both empty-state views retry from the first page, which also discards any reply
                // still in flight from the previous list.
                refreshList();
            }
        });

        tv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
    }

    /**
     * Sends one page request asynchronously; every UI change the callbacks make is posted back to
     * the UI thread.
     */
    private void initActivityData() {
        // The generation is captured when the request is made and compared on the UI thread before
        // the page is appended. If refreshList has run in the meantime, the numbers differ and the
        // page is dropped.
        final int generation = requestGeneration;
        RequestBody postBody = new FormBody.Builder()
                .add("type", String.valueOf(type))
                .add("lat", myLocationSP.getString("latitude", ""))
                .add("lng", myLocationSP.getString("longitude", ""))
                .add("startNumber", String.valueOf(startNumber))
                .add("endNumber", String.valueOf(startNumber + limits))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getActivity()))
                .url("https://api.example/hb/activity/selectActivity")
                .post(postBody)
                .build();
        // A new client is created for each page request.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread; getActivity() returns null once the
                // fragment is detached, so the UI work is posted only while an activity exists.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_noData.setVisibility(View.VISIBLE);
                            tv_noData.setText("加载失败，请点击重新加载");
                            if (activity_list.isRefreshing()) {
                                // This stops the pull indicator on failure; the response path
                                // stops it at the end of onResponse.
                                activity_list.onRefreshComplete();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it, so this path needs no explicit
                    // close, unlike the non-success branch.
                    String dataStr = response.body().string();
                    final ActivityListDataModel dataModel = gson.fromJson(dataStr, ActivityListDataModel.class);
                    if (dataModel.isSuccess()) {
                        if (dataModel.getData() != null && dataModel.getData().size() > 0) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (generation != requestGeneration) {
                                            return;
                                        }
                                        activityData.addAll(dataModel.getData());
                                        // The window advances only after a non-empty page is
                                        // appended: 0 to 20 on the first load, then 20 to 40, and
                                        // so on.
                                        startNumber += limits;
                                        ll_noData.setVisibility(View.GONE);
                                        activityAdapter.updateData(activityData);
                                    }
                                });
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // startNumber is read when this runnable runs. A value of
                                        // zero means no page has been appended since the last
                                        // reset, so the empty-state text is shown; otherwise a
                                        // toast reports that there is no more data.
                                        if (startNumber == 0) {
                                            ll_noData.setVisibility(View.VISIBLE);
                                            tv_noData.setText("没发现您喜欢的活动\n点击左上角的”+”,去创建一个吧");
                                        } else {
                                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }

                        // After either the page or the empty branch, the adapter is told about the
                        // current list again.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activityAdapter.updateData(activityData);
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ll_noData.setVisibility(View.VISIBLE);
                                    tv_noData.setText("加载失败，请点击重新加载");
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    }
                }

                // Whatever the status or body, the pull indicator is stopped once the response has
                // been handled.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity_list.isRefreshing()) {
                                activity_list.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The order matters here. The window is reset and the generation raised before the list is
     * cleared and the first page is requested, so late replies for the old list are ignored.
     */
    private void refreshList() {
        startNumber = 0;
        requestGeneration++;
        activityData.clear();
        activityAdapter.clearData(activityData);
        initActivityData();
    }

    /**
     * Both tabs are first reset to the inactive colour with their underlines hidden, and then the
     * clicked text and underline are highlighted; this keeps exactly one tab marked.
     */
    private void updateTabUi(TextView clickTV, View clickView) {
        tv_time.setTextColor(Color.parseColor("#666666"));
        tv_distance.setTextColor(Color.parseColor("#666666"));
        line_time.setVisibility(View.GONE);
        line_distance.setVisibility(View.GONE);
        clickTV.setTextColor(Color.parseColor("#222222"));
        clickView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        removeMsgNoticeReceiver();
        super.onStop();
    }
}
