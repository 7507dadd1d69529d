/*
 * Shows one circle's header info above a paged list of its articles, which are fetched over HTTP
 * with OkHttp and parsed with Gson. onCreate reads the circle from the intent extras, builds the
 * views and listeners, then initData fills the header, attaches it to the list, starts the first
 * fetch and sets the adapter. Pull-down resets the offset, bumps requestGeneration and clears the
 * list; pull-up fetches the next page from the current offset. Each response is handed to the UI
 * thread, where a page is appended only if no refresh happened meanwhile, the offset grows by
 * limits, and the adapter receives the whole list. Opening an article, publishing and opening
 * messages each need a logged-in user; otherwise the login screen opens.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.CircleListAdapter;
import com.galrobex.huobao.huobaoapplication.model.ArticleListModel;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityDetailActivity extends YYBaseActivity {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private View headView;
    /**
     * Inserted as a path segment of the article list URL.
     */
    private String order_type = "latest";
    /**
     * Offset of the next page to request, grown by limits after each non-empty page is appended;
     * after two full pages it is 20.
     */
    private int start = 0;
    private int limits = 10;
    /**
     * Bumped on every pull-down; a response whose captured value no longer matches is not
     * appended, so a page requested before a refresh cannot land in the refreshed list.
     */
    private int requestGeneration = 0;
    private OkHttpClient mOkHttpClient;
    /**
     * The articles shown so far; only changed on the UI thread and handed whole to the adapter
     * after each response.
     */
    private List<ArticleListModel.ContentsBean> articleListModels;
    private MyCircleModel.CirclesBean circleInfo;
    private CircleListAdapter circleListAdapter;
    private int circle_id;

    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_article_count;
    private ImageView iv_publish;
    private TextView tv_intro;
    private TextView tv_intro_all;
    private ImageView iv_arrow_zk;
    private ImageView iv_arrow_sq;
    private ImageView iv_back;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        // The launching intent must carry a serializable circle under the key "circleInfo"; its id
        // feeds the fetch URL and the publish intent.
        Bundle bundle = this.getIntent().getExtras();
        circleInfo = (MyCircleModel.CirclesBean) bundle.getSerializable("circleInfo");
        circle_id = circleInfo.getCircle().getId();
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        articleListModels = new ArrayList<>();
        // Order matters: listeners and initData use the views that initView looks up.
        initView();
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // The dot is refreshed only for a logged-in user; otherwise the view keeps its current
        // state.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Reveals the dot when a message notice arrives; repeated notices leave it visible.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // Inflated with no parent so initData can add it later as a list header; widgets inside it
        // are found through headView, not the activity.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_detail_head, null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        tv_article_count = (TextView) headView.findViewById(R.id.tv_article_count);
        iv_publish = (ImageView) headView.findViewById(R.id.iv_publish);
        tv_intro = (TextView) headView.findViewById(R.id.tv_intro);
        tv_intro_all = (TextView) headView.findViewById(R.id.tv_intro_all);
        iv_arrow_zk = (ImageView) headView.findViewById(R.id.iv_arrow_zk);
        iv_arrow_sq = (ImageView) headView.findViewById(R.id.iv_arrow_sq);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH turns on pull-down and pull-up, which call onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The flags (true, false) select only the top labels; the call below with (false, true)
        // selects only the bottom ones.
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示
        // 上拉加载
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 加载时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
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
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent i = new Intent(ActivityDetailActivity.this, WriteArticleActivity.class);
                    // The circle id is sent as a String extra, not an int.
                    i.putExtra("circle_id", String.valueOf(circle_id));

                    startActivity(i);
                } else {
                    startActivity(new Intent(ActivityDetailActivity.this, YYLoginActivity.class));
                }
            }
        });
        // The two arrows swap between the short intro with one arrow and the full intro with the
        // other; exactly one pair is visible at a time.
        iv_arrow_zk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_intro.setVisibility(View.GONE);
                iv_arrow_zk.setVisibility(View.GONE);
                tv_intro_all.setVisibility(View.VISIBLE);
                iv_arrow_sq.setVisibility(View.VISIBLE);
            }
        });
        iv_arrow_sq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_intro_all.setVisibility(View.GONE);
                iv_arrow_sq.setVisibility(View.GONE);
                tv_intro.setVisibility(View.VISIBLE);
                iv_arrow_zk.setVisibility(View.VISIBLE);
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isLogged()) {
                    Intent intent = new Intent(ActivityDetailActivity.this, ArticleDetailActivity.class);
                    // position is offset by the refresh header and the circle head view
                    intent.putExtra("article_id", String.valueOf(articleListModels.get(position - 2).getArticle().getArticleId()));
                    intent.putExtra("article_title", articleListModels.get(position - 2).getArticle().getTitle());
                    intent.putExtra("author_name", articleListModels.get(position - 2).getAuthorNickName());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(ActivityDetailActivity.this, YYLoginActivity.class));
                }


            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the offset, invalidating in-flight responses and clearing the list
                // must happen before the new fetch, so the first page lands in an empty list at
                // offset 0.
                start = 0;
                requestGeneration++;
                articleListModels.clear();
                getCircleListData();
                // The refresh indicator is closed after 1000 ms whether or not the request has
                // finished; the response still updates the list when it arrives.
                mPullToRefreshListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }

                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset or generation bump here, so the page at the current offset is appended
                // after the existing items.
                getCircleListData();
                mPullToRefreshListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                        }

                    }
                }, 1000);
            }
        });
    }

    private void initData() {

        showCircleInfo();

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addHeaderView(headView);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        circleListAdapter = new CircleListAdapter(this);
        getCircleListData();
        mPullToRefreshListView.setAdapter(circleListAdapter);

    }

    private void getCircleListData() {
        // Captured on the calling thread when the request is built, then compared on the UI thread
        // when the page arrives.
        final int generation = requestGeneration;
        // For example, circle 7 with start 10 requests
        // .../circle/7/articles/latest?start=10&limits=10.
        Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("https://app.example/api/circle/%s/articles/%s?start=%s&limits=%s",
                        circle_id, order_type, start, limits));
        requestBuilder.method("GET", null);
        Request request = requestBuilder
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(ActivityDetailActivity.this))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so every view and shared-field
        // change below is posted with runOnUiThread.
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any other HTTP status closes the response and shows the fetch-failed toast;
                // parsing and paging are skipped.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    ArticleListModel articleListModel = gson.fromJson(response.body().string(), ArticleListModel.class);
                    // A non-zero retCode is dropped silently: no toast, no list change and no
                    // adapter update.
                    if (articleListModel.getRetCode() == 0) {
                        final List<ArticleListModel.ContentsBean> contents = articleListModel.getContents();
                        // An empty or missing page shows the no-more-data toast and leaves the
                        // offset unchanged, so the next pull-up asks for the same offset again.
                        if (contents == null || contents.size() == 0) {
                            if (ActivityDetailActivity.this != null) {
                                ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ActivityDetailActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A refresh since this request was sent means this page
                                    // belongs to the old list, so it is neither appended nor
                                    // counted in start.
                                    if (generation != requestGeneration) {
                                        return;
                                    }
                                    articleListModels.addAll(contents);
                                    start += limits;
                                }
                            });
                        }
                        // Posted after the append runnable from the same thread, so the main
                        // thread runs the append first; it also runs for empty or stale pages,
                        // passing the current list.
                        if (ActivityDetailActivity.this != null) {
                            ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    circleListAdapter.updateData(articleListModels);
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                    ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ActivityDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void showCircleInfo() {
        // The avatar path is relative and gets the host prepended; the same image is shown while
        // loading and when loading fails.
        Picasso.with(this)
                .load("http://app.example" + circleInfo.getCircle().getAvatarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);

        tv_title.setText(circleInfo.getCircle().getName());
        // Shows the count followed by the "篇文章" suffix, e.g. 5 becomes "5篇文章".
        tv_article_count.setText(circleInfo.getCountOfLatestUpdateArticle() + "篇文章");
        // Both intro views get the same text; the arrow listeners only choose which one is
        // visible.
        tv_intro.setText(circleInfo.getCircle().getDescription());
        tv_intro_all.setText(circleInfo.getCircle().getDescription());
    }

    @Override
    protected void onDestroy() {
        // Undoes the addMsgNoticeReceiver call from onCreate before the base class tears down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
