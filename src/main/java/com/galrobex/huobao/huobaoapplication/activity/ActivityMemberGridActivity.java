/*
 * Lists an activity's members in a pull-to-refresh grid, fetched in pages from the server.
 * startNumber and limits define the range each POST asks for; a successful page is appended to the
 * shared membersInfo list and pushed to the adapter. Pulling down resets the offset, clears the
 * list and bumps requestGeneration, so that pages from requests started earlier are discarded.
 * Pulling up fetches the next page. The screen also shows a message dot, which IM notices and
 * onResume can reveal.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.ActivityMembersAdapter;
import com.galrobex.huobao.huobaoapplication.model.ActivityMemberModel;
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

public class ActivityMemberGridActivity extends YYBaseActivity {

    private ImageView iv_back;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;
    private PullToRefreshGridView gv_member;
    private ActivityMembersAdapter membersAdapter;

    private int activityId;
    /**
     * Offset of the next page. It advances by limits only after a page is appended, and resets to
     * 0 on pull-down.
     */
    private int startNumber = 0;
    /**
     * Page size. Each request asks for startNumber to startNumber + limits, e.g. 0 to 30, then 30
     * to 60.
     */
    private int limits = 30;
    /**
     * Bumped on every pull-down. A response whose captured value differs belongs to a request made
     * before the refresh, and it is dropped rather than appended to the cleared list.
     */
    private int requestGeneration = 0;
    /**
     * The same list is given to the adapter at construction and on each update, and pages are
     * appended to it in arrival order.
     */
    private List<ActivityMemberModel.DataBean> membersInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_grid);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        activityId = getIntent().getIntExtra("activityId", 0);

        initView();
        setListener();
        initActivityMember();
        // Paired with removeMsgNoticeReceiver in onDestroy.
        addMsgNoticeReceiver();
    }

    private void initActivityMember() {
        // Captured at send time so the response can tell whether a pull-down happened in the
        // meantime.
        final int generation = requestGeneration;
        RequestBody body = new FormBody.Builder()
                .add("activityId", String.valueOf(activityId))
                .add("startNumber", String.valueOf(startNumber))
                .add("endNumber", String.valueOf(startNumber + limits))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url("https://huobao.example/hb/activity/selectActivityMember")
                .post(body).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A failed request only stops the pull indicator, so startNumber is unchanged and
                // the next pull-up asks for the same page again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gv_member.isRefreshing()) {
                            gv_member.onRefreshComplete();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final ActivityMemberModel activityMemberModel = gson.fromJson(response.body().string(), ActivityMemberModel.class);
                    if (activityMemberModel.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) {
                                    return;
                                }
                                // The offset grows by the full page size even if fewer rows came
                                // back, e.g. 12 rows at offset 0 still move it to 30.
                                membersInfo.addAll(activityMemberModel.getData());
                                startNumber += limits;
                                membersAdapter.updateData(membersInfo);
                            }
                        });
                    }
                } else {
                    response.close();
                }
                // Runs after both the success and error branches, and closes the indicator started
                // by either pull direction.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gv_member.isRefreshing()) {
                            gv_member.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base class tears down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // The intent's content is ignored; any notice only makes iv_msgDot visible if it is gone.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        gv_member = (PullToRefreshGridView) findViewById(R.id.gv_member);
        // BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
        gv_member.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = gv_member.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = gv_member.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 加载时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        membersAdapter = new ActivityMembersAdapter(this, membersInfo);
        gv_member.setAdapter(membersAdapter);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen instead of the message list.
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        gv_member.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The order matters: the generation must be bumped before initActivityMember
                // captures it, so that the new request is accepted and older in-flight ones are
                // not.
                startNumber = 0;
                requestGeneration++;
                membersInfo.clear();
                initActivityMember();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Fetches the page at the current offset and appends it, without touching the
                // generation.
                initActivityMember();
            }
        });

        gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
