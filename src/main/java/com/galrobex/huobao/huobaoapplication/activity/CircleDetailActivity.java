/*
 * Shows one circle's page: a header built from the "circleInfo" extra, then three tabs listing the
 * circle's latest articles, its hot articles, or its members, all inside a MyScrollView. Articles
 * load five at a time through the pull-to-refresh list's pull-up gesture, and members load nine at
 * a time when the member tab is tapped. Each page is fetched asynchronously with OkHttp, parsed
 * with Gson on the network thread, and appended on the UI thread. An append only happens if the
 * captured offset (and, for articles, the order) still matches the current state, so a tab switch
 * or refresh drops late responses. Opening messages, publishing and reading an article require
 * login and otherwise open the login screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.CircleListAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.MemberGridAdapter;
import com.galrobex.huobao.huobaoapplication.model.ArticleListModel;
import com.galrobex.huobao.huobaoapplication.model.CircleMemberModel;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.galrobex.huobao.huobaoapplication.view.MyScrollView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements MyScrollView.OnScrollListener so that scroll_view, once given this activity in
 * onCreate, reports its vertical offset to onScroll.
 */
public class CircleDetailActivity extends YYBaseActivity implements MyScrollView.OnScrollListener {

    private GridView mGridView;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private MemberGridAdapter memberGridAdapter;
    private CircleListAdapter circleListAdapter;

    /**
     * Path segment of the article request, either "latest" or "hot"; the tab handlers change it
     * before calling refreshList, which resets the offset so the pages of the two orders never
     * mix.
     */
    private String order_type = "latest";

    private RelativeLayout rl_title;
    private ImageView iv_back, iv_msgIcon, iv_msgDot, iv_publish, iv_icon, iv_arrow_zk, iv_arrow_sq;
    private TextView tv_title, tv_article_count, tv_intro, tv_intro_all,
            tv_newest, tv_hotest, tv_member, tv_newest_suspend, tv_hotest_suspend, tv_member_suspend;

    private View line_newest, line_hotest, line_member, line_newest_suspend, line_hotest_suspend, line_member_suspend;

    /**
     * Deserialized from the "circleInfo" extra in onCreate and read again by getCircleInfo; the
     * activity cannot start without it, because onCreate dereferences it straight away.
     */
    private MyCircleModel.CirclesBean circleInfo;

    /**
     * The heights are first measured in initData to size the list and grid, then replaced with
     * real laid-out values in onWindowFocusChanged, which also records the two tops.
     */
    private int circle_id, classifyLayoutHeight, titleLayoutHeight, screenWidth,
            screenHeight, myScrollViewTop, topLayoutHeight, classifyLayoutTop;

    /**
     * The "loginUser" preferences; each request reads the "token" entry from them to build its
     * Authorization header.
     */
    private SharedPreferences sp;

    private OkHttpClient mOkHttpClient;
    /**
     * Accumulated article pages, shown by circleListAdapter through updateData; it is cleared in
     * refreshList and appended in a runOnUiThread block, so both changes happen on the UI thread.
     */
    private List<ArticleListModel.ContentsBean> articleListModels; // article list
    private List<CircleMemberModel.Users> circleMemberModels; // circle member list

    /**
     * Offset of the next article page. For example, the first load requests start=0, limits=5, and
     * a non-empty reply moves start to 5, so the next pull-up asks for offset 5.
     */
    private int start = 0;
    private int limits = 5;

    /**
     * Member paging works like the article paging, with pages of 9: after the first non-empty
     * reply memberStart becomes 9.
     */
    private int memberStart = 0;
    private int memberLimits = 9;

    private WindowManager mWindowManager;
    /**
     * These two are static, so they are shared by all instances and outlive this one; onDestroy
     * sets suspendView back to null.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;
    private static View suspendView;

    // 1-newest, 2-hotest, 3-member
    private int SUSPEND_STATUS = 1;
    private MyScrollView scroll_view;
    private GridView gv_member;
    private RelativeLayout rl_classify;

    /**
     * The order here matters: views must exist before listeners are attached, and screenHeight and
     * topLayoutHeight must be set before initData, which uses them to size the list and grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        // getExtras() returns null when the intent has no extras, and a missing "circleInfo" also
        // leaves circleInfo null; either way this line or the next throws.
        circleInfo = (MyCircleModel.CirclesBean) getIntent().getExtras().getSerializable("circleInfo");
        circle_id = circleInfo.getCircle().getId();
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        articleListModels = new ArrayList<>();
        circleMemberModels = new ArrayList<>();
        initView();
        scroll_view.setOnScrollListener(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels from the older Display getters; screenHeight is the base from
        // which initData subtracts the bars to size the list.
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        // Status bar height in pixels, or 0 if the reflective lookup in getStatusBarHeight fails.
        topLayoutHeight = getStatusBarHeight(this);
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // The red message dot is refreshed on every return to the screen, and only for a logged-in
        // user; YYUtils.showRedDot decides whether it shows.
        if (isLogged())
            YYUtils.showRedDot(iv_msgDot);
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Shows the message dot when a message notice arrives; the check only tests for GONE, so a
        // dot that is already visible is left as it is.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_article_count = (TextView) findViewById(R.id.tv_article_count);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro_all = (TextView) findViewById(R.id.tv_intro_all);
        iv_arrow_zk = (ImageView) findViewById(R.id.iv_arrow_zk);
        iv_arrow_sq = (ImageView) findViewById(R.id.iv_arrow_sq);
        tv_newest = (TextView) findViewById(R.id.tv_newest);
        line_newest = findViewById(R.id.line_newest);
        tv_hotest = (TextView) findViewById(R.id.tv_hotest);
        line_hotest = findViewById(R.id.line_hotest);
        tv_member = (TextView) findViewById(R.id.tv_member);
        line_member = findViewById(R.id.line_member);
        rl_classify = (RelativeLayout) findViewById(R.id.rl_classify);
        scroll_view = (MyScrollView) findViewById(R.id.scroll_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // With PULL_FROM_END only the pull-up gesture exists, so the list can load more pages but
        // cannot refresh by pulling down.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置刷新方向
        // The arguments (false, true) select only the end (footer) loading layout, which is the
        // one that PULL_FROM_END uses.
        ILoadingLayout endLabels1 = mPullToRefreshListView.getLoadingLayoutProxy(false, true);// 设置提示
        endLabels1.setPullLabel("加载更多");
        endLabels1.setRefreshingLabel("正在载入...");
        endLabels1.setReleaseLabel("放开加载更多");
        gv_member = (GridView) findViewById(R.id.gv_member);
    }

    @Override
    protected void setListener() {
        // Tapping the title bar scrolls the outer scroll view back to the header.
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll_view.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages need a login; a guest is sent to the login screen instead.
                if (isLogged())
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
            }
        });
        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(CircleDetailActivity.this, WriteArticleActivity.class);
                    // The circle id travels as a String extra, not an int.
                    intent.putExtra("circle_id", String.valueOf(circle_id));
                    startActivity(intent);
                }
                else
                    startActivity(new Intent(CircleDetailActivity.this, YYLoginActivity.class));
            }
        });
        iv_arrow_zk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the description: the short text and its arrow are swapped for the full
                // text and the collapse arrow, and the next handler reverses this; the two pairs
                // are always shown in opposite states.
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
        tv_newest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SUSPEND_STATUS and order_type must be set before refreshList, because
                // getCircleListData reads order_type both for the URL and for its stale-response
                // check.
                SUSPEND_STATUS = 1;
                order_type = "latest";
                clearClassifyStatus();
                clearSuspendStatus();
                tv_newest.setTextColor(getResources().getColor(R.color.app_color));
                line_newest.setVisibility(View.VISIBLE);
                // The floating copies of the tabs only exist once their layout has been inflated,
                // hence the null check before highlighting them.
                if (tv_newest_suspend != null && line_newest_suspend != null) {
                    tv_newest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_newest_suspend.setVisibility(View.VISIBLE);
                }
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                gv_member.setVisibility(View.GONE);
                refreshList();
                // Scrolling to the bottom moves the tab bar to the top of the screen, and the
                // list, sized to the remaining height, fills the rest.
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        tv_hotest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SUSPEND_STATUS = 2;
                order_type = "hot";
                clearClassifyStatus();
                clearSuspendStatus();
                tv_hotest.setTextColor(getResources().getColor(R.color.app_color));
                line_hotest.setVisibility(View.VISIBLE);
                if (tv_hotest_suspend != null && line_hotest_suspend != null) {
                    tv_hotest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_hotest_suspend.setVisibility(View.VISIBLE);
                }
                mPullToRefreshListView.setVisibility(View.VISIBLE);
                gv_member.setVisibility(View.GONE);
                refreshList();
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        tv_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tab resets memberStart and clears the member list before fetching, so the
                // request starts at 0 and its stale check matches; the article list and order_type
                // are left unchanged.
                SUSPEND_STATUS = 3;
                memberStart = 0;
                clearClassifyStatus();
                clearSuspendStatus();
                tv_member.setTextColor(getResources().getColor(R.color.app_color));
                line_member.setVisibility(View.VISIBLE);
                if (tv_member_suspend != null && line_member_suspend != null) {
                    tv_member_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_member_suspend.setVisibility(View.VISIBLE);
                }
                mPullToRefreshListView.setVisibility(View.GONE);
                gv_member.setVisibility(View.VISIBLE);
                circleMemberModels.clear();
                getMemberListData();
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLogged()) {
                    Intent intent = new Intent(CircleDetailActivity.this, ArticleDetailActivity.class);
                    // The pull-to-refresh ListView carries a loading header row added by the
                    // library, so the clicked position is one ahead of the index in
                    // articleListModels.
                    intent.putExtra("article_id", String.valueOf(articleListModels.get(position - 1).getArticle().getArticleId()));
                    intent.putExtra("article_title", articleListModels.get(position - 1).getArticle().getTitle());
                    intent.putExtra("author_name", articleListModels.get(position - 1).getAuthorNickName());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CircleDetailActivity.this, YYLoginActivity.class));
                }
            }
        });
        // OnRefreshListener2 splits the two pull directions; only the pull-up one does any work,
        // which matches PULL_FROM_END.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCircleListData();
                // The loading indicator is cleared after 1000 ms whether or not the request has
                // finished; items appear whenever the response arrives and updateData runs.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListView.isRefreshing())
                            mPullToRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initData() {
        // Fills the header from circleInfo before any network data exists.
        getCircleInfo();
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        circleListAdapter = new CircleListAdapter(this);
        // The first page is requested before setAdapter runs. This is fine because onCreate runs
        // on the UI thread, and the callback's runOnUiThread blocks are posted behind it, so they
        // run only after the adapter is attached.
        getCircleListData();
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // In onCreate nothing has been laid out yet, so getHeight() would return 0; measuring with
        // UNSPECIFIED specs gives each bar its natural height instead.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_classify.measure(w, h);
        classifyLayoutHeight = rl_classify.getMeasuredHeight();
        int w2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_title.measure(w2, h2);
        titleLayoutHeight = rl_title.getMeasuredHeight();
        // The list fills what remains below the title bar, tab bar and status bar. For example,
        // with a 1920 screen, a 120 tab bar, a 144 title and a 72 status bar, the height is 1920 -
        // 120 - 144 - 72 = 1584.
        params.height = screenHeight - classifyLayoutHeight - titleLayoutHeight - topLayoutHeight;
        mListView.setLayoutParams(params);
        mListView.setAdapter(circleListAdapter);
        // While a finger is down or moving over the list, the outer scroll view is told not to
        // intercept, so the list scrolls itself; ACTION_UP hands control back. Returning false
        // lets the list still handle the event.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    scroll_view.requestDisallowInterceptTouchEvent(false);
                else
                    scroll_view.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        memberGridAdapter = new MemberGridAdapter(this);
        ViewGroup.LayoutParams params2 = gv_member.getLayoutParams();
        // The member grid gets the same height and the same touch hand-off, so either tab fills
        // the space under the tab bar.
        params2.height = screenHeight - classifyLayoutHeight - titleLayoutHeight - topLayoutHeight;
        gv_member.setLayoutParams(params2);
        gv_member.setAdapter(memberGridAdapter);
        gv_member.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    scroll_view.requestDisallowInterceptTouchEvent(false);
                else
                    scroll_view.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private void getCircleListData() {
        // The offset and order are captured at request time so the UI-thread callback can tell
        // whether a tab switch or refresh has happened since.
        final int requestStart = start;
        final String requestOrder = order_type;
        final Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("https://circle-api.example/api/circle/%s/articles/%s?start=%s&limits=%s", circle_id, order_type, start, limits));
        requestBuilder.method("GET", null);
        // The bearer token is read from preferences on every call, so a login made after the
        // activity opened is used by later requests.
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CircleDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed only when the HTTP code equals Constants.NET_SUCCESS, and the
                // list is touched only when the payload's retCode is 0; any other retCode does
                // nothing.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it, and Gson parses it here on the
                    // OkHttp worker thread, not on the UI thread.
                    ArticleListModel articleListModel = gson.fromJson(response.body().string(), ArticleListModel.class);
                    if (articleListModel.getRetCode() == 0) {
                        final List<ArticleListModel.ContentsBean> contents = articleListModel.getContents();
                        if (contents != null && contents.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stale-response guard. For example, the user pulls up at
                                    // start=5 with "latest", then taps the hot tab; refreshList
                                    // sets start=0 and order "hot", and the late "latest" reply
                                    // sees 5 != 0 and is dropped instead of being mixed into the
                                    // hot list.
                                    if (requestStart != start || !requestOrder.equals(order_type))
                                        return;
                                    // The offset then moves forward by limits, not by
                                    // contents.size(); a reply of 3 items still moves start from 5
                                    // to 10.
                                    articleListModels.addAll(contents);
                                    //客户端分页
                                    start += limits;
                                }
                            });
                        } else {
                            if (CircleDetailActivity.this != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or missing page shows a toast and leaves start
                                        // unchanged, so the next pull-up asks for the same offset
                                        // again.
                                        Toast.makeText(CircleDetailActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        if (CircleDetailActivity.this != null) {
                            // This block is posted after the append block, and UI-thread runnables
                            // run in posting order, so the adapter receives the list after it has
                            // been appended. It runs for empty pages and dropped replies too, and
                            // then just redisplays the current list.
                            CircleDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    circleListAdapter.updateData(articleListModels);
                                }
                            });
                        }
                    }
                }
                else {
                    // The body is never read on this path, so the response is closed explicitly.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CircleDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void getMemberListData() {
        // Uses the same flow as getCircleListData, but the guard checks only the offset, since
        // member order does not vary.
        final int requestMemberStart = memberStart;
        final Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("https://circle-api.example/api/circle/%s/users?start=%s&limits=%s", circle_id, memberStart, memberLimits));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CircleDetailActivity.this, "获取数据失败(2)", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    CircleMemberModel circleMemberModel = gson.fromJson(response.body().string(), CircleMemberModel.class);
                    if (circleMemberModel.getRetCode() == 0) {
                        final List<CircleMemberModel.Users> users = circleMemberModel.getUsers();
                        if (users != null && users.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, tapping the member tab twice quickly sends two
                                    // requests, both at offset 0. The first reply appends and sets
                                    // memberStart to 9; the second sees 0 != 9 and is dropped, so
                                    // no members appear twice.
                                    if (requestMemberStart != memberStart)
                                        return;
                                    circleMemberModels.addAll(users);
                                    //客户端分页
                                    memberStart += memberLimits;
                                }
                            });
                        } else {
                            if (CircleDetailActivity.this != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CircleDetailActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        if (CircleDetailActivity.this != null) {
                            CircleDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    memberGridAdapter.updateData(circleMemberModels);
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CircleDetailActivity.this, "获取数据失败(2)", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void getCircleInfo() {
        // The avatar path from circleInfo is appended to the server host to build the image URL;
        // the same image serves as placeholder and error image.
        Picasso.with(this).load("http://circle-api.example" + circleInfo.getCircle().getAvatarUrl())
                .placeholder(R.mipmap.jzsb_home_l)
                .error(R.mipmap.jzsb_home_l)
                .into(iv_icon);
        tv_title.setText(circleInfo.getCircle().getName());
        // The subtitle text combines a fixed prefix with circleInfo's article count.
        tv_article_count.setText("0人关注 · " + String.valueOf(circleInfo.getCountOfArticle() + "篇文章"));
        tv_intro.setText(circleInfo.getCircle().getDescription());
        // Both description views get the same text; the arrow handlers in setListener switch which
        // of them is visible.
        tv_intro_all.setText(circleInfo.getCircle().getDescription());
    }

    /**
     * Resets all three inline tabs to the unselected colour and hides their underlines; callers
     * then highlight the chosen tab.
     */
    private void clearClassifyStatus() {
        tv_newest.setTextColor(getResources().getColor(R.color.tab_word_unselected));
        line_newest.setVisibility(View.GONE);
        tv_hotest.setTextColor(getResources().getColor(R.color.tab_word_unselected));
        line_hotest.setVisibility(View.GONE);
        tv_member.setTextColor(getResources().getColor(R.color.tab_word_unselected));
        line_member.setVisibility(View.GONE);
    }

    private void clearSuspendStatus() {
        // The floating tab copies exist only after the floating layout has been inflated, so
        // without suspendView there is nothing to reset.
        if (suspendView != null) {
            tv_newest_suspend.setTextColor(getResources().getColor(R.color.tab_word_unselected));
            line_newest_suspend.setVisibility(View.GONE);
            tv_hotest_suspend.setTextColor(getResources().getColor(R.color.tab_word_unselected));
            line_hotest_suspend.setVisibility(View.GONE);
            tv_member_suspend.setTextColor(getResources().getColor(R.color.tab_word_unselected));
            line_member_suspend.setVisibility(View.GONE);
        }
    }

    private void refreshList() {
        // Resetting start before the fetch makes the new request use offset 0 and invalidates any
        // reply still in flight through the start/order guard; clearing the list means the first
        // page replaces the old items instead of appending to them.
        start = 0;
        articleListModels.clear();
        getCircleListData();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing())
                    mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once the window has focus the views are laid out, so real heights and tops replace the
        // values measured in initData; the list and grid keep the size they were given there.
        if (hasFocus) {
            classifyLayoutHeight = rl_classify.getHeight();
            titleLayoutHeight = rl_title.getHeight();
            classifyLayoutTop = rl_classify.getTop();
            myScrollViewTop = scroll_view.getTop();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // the floating classify bar is currently neither shown nor removed here
        if (scrollY >= classifyLayoutTop) {
            if (suspendView == null) {
            }
        } else if (scrollY <= classifyLayoutTop + classifyLayoutHeight) {
            if (suspendView != null) {
            }
        }
    }

    private void showSuspend() {
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.circle_classify_layout, null);
            tv_newest_suspend = (TextView) suspendView.findViewById(R.id.tv_newest);
            line_newest_suspend = suspendView.findViewById(R.id.line_newest);
            tv_hotest_suspend = (TextView) suspendView.findViewById(R.id.tv_hotest);
            line_hotest_suspend = suspendView.findViewById(R.id.line_hotest);
            tv_member_suspend = (TextView) suspendView.findViewById(R.id.tv_member);
            line_member_suspend = suspendView.findViewById(R.id.line_member);
            switch (SUSPEND_STATUS) {
                case 1:
                    clearSuspendStatus();
                    tv_newest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_newest_suspend.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    clearSuspendStatus();
                    tv_hotest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_hotest_suspend.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    clearSuspendStatus();
                    tv_member_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_member_suspend.setVisibility(View.VISIBLE);
                    break;
            }
            tv_newest_suspend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SUSPEND_STATUS = 1;
                    order_type = "latest";
                    clearClassifyStatus();
                    clearSuspendStatus();
                    tv_newest.setTextColor(getResources().getColor(R.color.app_color));
                    line_newest.setVisibility(View.VISIBLE);
                    tv_newest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_newest_suspend.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    gv_member.setVisibility(View.GONE);
                    refreshList();
                    scroll_view.fullScroll(ScrollView.FOCUS_UP);
                    if (suspendView != null) {
                        mWindowManager.removeView(suspendView);
                        suspendView = null;
                    }
                }
            });
            tv_hotest_suspend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SUSPEND_STATUS = 2;
                    order_type = "hot";
                    clearClassifyStatus();
                    clearSuspendStatus();
                    tv_hotest.setTextColor(getResources().getColor(R.color.app_color));
                    line_hotest.setVisibility(View.VISIBLE);
                    tv_hotest_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_hotest_suspend.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    gv_member.setVisibility(View.GONE);
                    refreshList();
                    scroll_view.fullScroll(ScrollView.FOCUS_UP);
                    if (suspendView != null) {
                        mWindowManager.removeView(suspendView);
                        suspendView = null;
                    }
                }
            });
            tv_member_suspend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SUSPEND_STATUS = 3;
                    memberStart = 0;
                    clearClassifyStatus();
                    clearSuspendStatus();
                    tv_member.setTextColor(getResources().getColor(R.color.app_color));
                    line_member.setVisibility(View.VISIBLE);
                    tv_member_suspend.setTextColor(getResources().getColor(R.color.app_color));
                    line_member_suspend.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                    gv_member.setVisibility(View.VISIBLE);
                    circleMemberModels.clear();
                    getMemberListData();
                    scroll_view.fullScroll(ScrollView.FOCUS_UP);
                    if (suspendView != null) {
                        mWindowManager.removeView(suspendView);
                        suspendView = null;
                    }
                }
            });
            if (suspendLayoutParams == null) {
                suspendLayoutParams = new WindowManager.LayoutParams();
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;
                suspendLayoutParams.width = screenWidth;
                suspendLayoutParams.height = classifyLayoutHeight;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = myScrollViewTop;
            }
        }
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    private void removeSuspend() {
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    /**
     * Reads the private status_bar_height dimension id from the platform's internal R$dimen class
     * by reflection and turns it into pixels for this context.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    protected void onDestroy() {
        // The message receiver is unregistered before super.onDestroy(). suspendView is cleared
        // because, being static, it would otherwise keep a view inflated from this activity.
        removeMsgNoticeReceiver();
        suspendView = null;
        super.onDestroy();
    }

}
