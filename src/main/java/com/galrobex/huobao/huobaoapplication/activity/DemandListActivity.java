/*
 * Shows a pull-to-refresh list of help requests under a header of seven category tiles and an
 * "all" tile, with a footer button that opens the full category screen. onCreate reads the
 * interest tags and user id from the "loginUser" preferences, builds the views, wires the
 * listeners, then initData loads the category names and requests the first page of
 * recommendations. Category names come from JSON cached under "typeData" in the "dataInfo"
 * preferences, or are fetched, cached and then read back. Recommendations use a general search
 * POST when no interest tags are stored, and otherwise post the tags to an interest search. Both
 * callbacks append to RecommendData on the UI thread and push it to the adapter; the list is
 * cleared on pull-down refresh and when onResume finds the stored tags changed.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.HelpListAdapter;
import com.galrobex.huobao.huobaoapplication.model.HelpModel;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 需求列表
 */
public class DemandListActivity extends YYBaseActivity {

    /**
     * iv_msgDot is the unread marker on the message icon; the class views below live in headView,
     * not in the activity layout.
     */
    private ImageView iv_back,iv_msgIcon,iv_msgDot,
            iv_class1,iv_class2,iv_class3,iv_class4,iv_class5,
            iv_class6,iv_class7,iv_all;
    /**
     * Each rl_classN/tv_classN pair maps to tradeInfos entry N-1, so tile 1 is index 0 and tile 7
     * is index 6.
     */
    private RelativeLayout rl_class1,rl_class2,rl_class3,rl_class4,rl_class5,rl_class6,rl_class7,rl_all;
    private TextView tv_class1,tv_class2,tv_class3,tv_class4,tv_class5,tv_class6,tv_class7,tv_all;
    /**
     * sp is the "loginUser" file holding "interested" and "userId"; dataSP is the "dataInfo" file
     * that caches the trade category JSON under "typeData".
     */
    private SharedPreferences dataSP,sp;
    /**
     * Both views are inflated without a parent in initView and only attached to the list in
     * initData.
     */
    private View headView,footView;
    private Button bt_all_classification;
    /**
     * The library wraps a ListView; getRefreshableView gives the inner list that takes the header
     * and footer.
     */
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Stays null until the cached or fetched category JSON is parsed, and the tile clicks do
     * nothing while it is null.
     */
    private List<TradeInfoModel> tradeInfos;
    private HelpListAdapter mHelpListAdapter;
    private ListView mListView;
    /**
     * Shared result list: network callbacks change it only through runOnUiThread, and it is the
     * list handed to the adapter on every update.
     */
    private List<HelpModel.AskingHelpContentsBean> RecommendData;

    /**
     * 传入该用户的兴趣标签
     */
    private String interested;

    /**
     * 获取该用户的id
     */
    private String userId;

    /**
     * 起始索引，默认是0
     */
    private int start = 0;

    /**
     * 页码，默认是0
     */
    private int pageNo = 0;

    /**
     * 每页条数，	默认是10条
     */
    private int limits = 10;

    /**
     * These three empty strings are sent unchanged as fields of the general search body.
     */
    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";

    /**
     * 大分类
     */
    private int tradeID = -1;

    /**
     * 小分类
     */
    private int catalogID = -1;

    /**
     * 发布时间
     */
    private String type = "LATEST_PUBLISH";

    /**
     * 低价格区间
     */
    private int lowPrice = -1;

    /**
     * 高价格区间
     */
    private int highPrice = -1;

    /**
     * 距离
     */
    private int distance = 0;

    /**
     * 经度
     */
    private double lng = 0;

    /**
     * 纬度
     */
    private double lat = 0;

    /**
     * 需求列表排序
     */
    private String orderBy = "";

    /**
     * The order matters: preferences are read before any request, views must exist before
     * setListener attaches to them, and initData needs the listeners and RecommendData in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_list);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        interested = sp.getString("interested","");
        userId = sp.getString("userId", "");
        // Created before initData, because the request started there appends into this list when
        // it answers.
        RecommendData = new ArrayList<>();

        dataSP = getSharedPreferences("dataInfo", Context.MODE_PRIVATE);
        initView();
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    /**
     * Runs after onCreate too, but then the cached tags equal the stored ones, so no second
     * request goes out.
     */
    @Override
    protected void onResume() {
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        // If the tags were edited on another screen, the old results are dropped and the list is
        // refetched with the new tags.
        if (!TextUtils.equals(interested, sp.getString("interested", ""))) {
            RecommendData.clear();
            interested = sp.getString("interested","");
            getRecommendData();
        }
        super.onResume();
    }

    /**
     * Called for an incoming message broadcast; it only ever turns the dot on, and onResume
     * decides it again through YYUtils.showRedDot.
     */
    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header and footer are inflated here, so their children must be looked up on headView and
     * footView, not with the activity's findViewById.
     */
    @Override
    protected void initView() {
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);

        LayoutInflater inflater = LayoutInflater.from(this);
        headView = inflater.inflate(R.layout.demand_list_head, null);
        footView = inflater.inflate(R.layout.demand_list_foot, null);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // With PULL_FROM_START only the pull-down gesture is enabled, so onPullDownToRefresh is
        // the callback that drives refreshing.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The proxy for (true, false) changes the labels of the start (top) loading layout only.
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        //返回按钮
        iv_back = (ImageView) findViewById(R.id.iv_back);

        //分类
        rl_class1 = (RelativeLayout) headView.findViewById(R.id.rl_class1);
        iv_class1 = (ImageView) headView.findViewById(R.id.iv_class1);
        tv_class1 = (TextView) headView.findViewById(R.id.tv_class1);

        rl_class2 = (RelativeLayout) headView.findViewById(R.id.rl_class2);
        iv_class2 = (ImageView) headView.findViewById(R.id.iv_class2);
        tv_class2 = (TextView) headView.findViewById(R.id.tv_class2);

        rl_class3 = (RelativeLayout) headView.findViewById(R.id.rl_class3);
        iv_class3 = (ImageView) headView.findViewById(R.id.iv_class3);
        tv_class3 = (TextView) headView.findViewById(R.id.tv_class3);

        rl_class4 = (RelativeLayout) headView.findViewById(R.id.rl_class4);
        iv_class4 = (ImageView) headView.findViewById(R.id.iv_class4);
        tv_class4 = (TextView) headView.findViewById(R.id.tv_class4);

        rl_class5 = (RelativeLayout) headView.findViewById(R.id.rl_class5);
        iv_class5 = (ImageView) headView.findViewById(R.id.iv_class5);
        tv_class5 = (TextView) headView.findViewById(R.id.tv_class5);

        rl_class6 = (RelativeLayout) headView.findViewById(R.id.rl_class6);
        iv_class6 = (ImageView) headView.findViewById(R.id.iv_class6);
        tv_class6 = (TextView) headView.findViewById(R.id.tv_class6);

        rl_class7 = (RelativeLayout) headView.findViewById(R.id.rl_class7);
        iv_class7 = (ImageView) headView.findViewById(R.id.iv_class7);
        tv_class7 = (TextView) headView.findViewById(R.id.tv_class7);

        rl_all = (RelativeLayout) headView.findViewById(R.id.rl_all);
        iv_all = (ImageView) headView.findViewById(R.id.iv_all);
        tv_all = (TextView) headView.findViewById(R.id.tv_all);

        //全部分类
        bt_all_classification = (Button) footView.findViewById(R.id.bt_all_classification);
    }

    /**
     * Wires back, messages, the seven tiles, both "all category" entries, pull-down refresh and
     * item clicks.
     */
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
                // A logged-in user opens the message screen; anyone else is sent to login first.
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });

        // The tiles pass fixed indexes 0 to 6 into tradeInfos, in the same order as the labels set
        // in initTradeDataFromDB.
        rl_class1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(0);
            }
        });

        rl_class2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(1);
            }
        });

        rl_class3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(2);
            }
        });

        rl_class4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(3);
            }
        });

        rl_class5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(4);
            }
        });

        rl_class6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(5);
            }
        });

        rl_class7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDemandClassifyResultActivity(6);
            }
        });

        // The "all" tile in the header and the footer button both open the same full category
        // screen.
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DemandListActivity.this, DemandAllClassiActivity.class));
            }
        });

        bt_all_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DemandListActivity.this, DemandAllClassiActivity.class));
            }
        });


        // Pull-down runs refreshList; the pull-up callback is empty and unused in PULL_FROM_START
        // mode.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshList();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The footer also sits in the list; with 3 results the items are at positions 2 to 4 and
        // the footer at 5, and 5 - 2 = 3 fails the bound check, so footer clicks are ignored.
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions 0 and 1 are the refresh header and the list head view
                if (position > 1 && position - 2 < RecommendData.size()) {
                    Intent intent = new Intent(DemandListActivity.this, DemandDetailActivity.class);
                    // Only the DemandInfoBean is passed on, as a Serializable extra under
                    // "demandInfo".
                    HelpModel.AskingHelpContentsBean.DemandInfoBean demandInfo = RecommendData.get(position - 2).getDemandInfo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("demandInfo", demandInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens the result screen for one top-level category; the position extra is always 0 here and
     * the type extra is "oneClass".
     */
    private void toDemandClassifyResultActivity(int oneClassPosition) {
        // True while the first category fetch is still in flight, or after it failed, so taps
        // before names load do nothing.
        if (tradeInfos == null) {
            return;
        }
        TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition);
        Intent intent = new Intent(this,DemandClassifyResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tradeInfoModel",tradeInfoModel);
        bundle.putString("type", "oneClass");
        bundle.putInt("position",0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A non-empty "typeData" means categories were fetched before, and they are read from the
     * cache without a network call.
     */
    private void initData() {
        if (!"".equals(dataSP.getString("typeData",""))) {
            initTradeDataFromDB();
        } else {
            initTradeDataFromNet();
        }

        // The head and foot views are added before setAdapter; on older Android versions
        // addHeaderView and addFooterView must be called before the adapter is set.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mHelpListAdapter = new HelpListAdapter(this);
        // Called before setAdapter; this is harmless because the callback only reaches the adapter
        // later, through a UI-thread Runnable.
        getRecommendData();
        mPullToRefreshListView.setAdapter(mHelpListAdapter);
    }

    /**
     * isEmpty covers both null and "", so any missing tags choose the general search and anything
     * else is posted as the interest body.
     */
    private void getRecommendData() {
        if (TextUtils.equals("", interested) || TextUtils.isEmpty(interested)) {
            // Every filter field is sent, including the -1 and 0 defaults, with pageNo 0 and
            // limits 10 asking for the first ten entries.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cityName", cityName);
            jsonObject.addProperty("searchKey", searchKey);
            jsonObject.addProperty("serviceType", serviceType);
            jsonObject.addProperty("tradeID", tradeID);
            jsonObject.addProperty("catalogID", catalogID);
            jsonObject.addProperty("type", type);
            jsonObject.addProperty("lowPrice", lowPrice);
            jsonObject.addProperty("highPrice", highPrice);
            jsonObject.addProperty("distance", distance);
            jsonObject.addProperty("lng", lng);
            jsonObject.addProperty("lat", lat);
            jsonObject.addProperty("pageNo", pageNo);
            jsonObject.addProperty("limits", limits);
            jsonObject.addProperty("orderBy", orderBy);
            String jsonstr = jsonObject.toString();

            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
            Request requestPost = new Request.Builder()
                    .url("https://demand-service.example/api/help/search")
                    .post(requestBody)
                    .build();
            client.newCall(requestPost).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Two checks in turn: the HTTP code must equal Constants.NET_SUCCESS, then
                    // retCode must be 0; a non-zero retCode changes nothing on screen.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        HelpModel helpModel = gson.fromJson(response.body().string(), HelpModel.class);
                        if (helpModel.getRetCode() == 0) {
                            final List<HelpModel.AskingHelpContentsBean> askingHelpContents = helpModel.getAskingHelpContents();
                            if (askingHelpContents != null && askingHelpContents.size() != 0) {
                                // runOnUiThread from this worker thread posts to the main queue,
                                // so this append runs before the update Runnable posted below it,
                                // and the adapter sees the new items.
                                DemandListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecommendData.addAll(askingHelpContents);
                                    }
                                });
                            } else {
                                if (DemandListActivity.this != null) {
                                    DemandListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DemandListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // This update runs even when nothing new came back, so an empty page
                            // still refreshes the adapter after a clear.
                            if (DemandListActivity.this != null) {

                                DemandListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both branches show the list and update the adapter; they
                                        // differ only in the footer button, which is hidden when
                                        // there are no results.
                                        if (RecommendData.size() == 0) {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.GONE);
                                            mHelpListAdapter.updateData(RecommendData);
                                        } else {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.VISIBLE);
                                            mHelpListAdapter.updateData(RecommendData);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Closed here because the body is never read on this path; on success,
                        // reading it with string() consumes and closes it.
                        response.close();
                        DemandListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DemandListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else {
            OkHttpClient client = new OkHttpClient();
            // The stored interest string goes out verbatim as the JSON body, with no wrapping.
            RequestBody requestBody = RequestBody.create(Url.JSON, interested);
            Request request = new Request.Builder()
                    .url(String.format("http://demand-service.example/api/help/search/interest?start=%s&limits=%s", start, limits))
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DemandListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The interest request and the trade fetch report network errors; a
                            // failed general search gives no message.
                            Toast.makeText(DemandListActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Same handling as the general search: append on the UI thread, a toast when
                    // the page is empty, then an adapter update keyed on whether any results
                    // exist.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        HelpModel helpModel = gson.fromJson(response.body().string(), HelpModel.class);
                        if (helpModel.getRetCode() == 0) {
                            final List<HelpModel.AskingHelpContentsBean> askingHelpContents = helpModel.getAskingHelpContents();
                            if (askingHelpContents != null && askingHelpContents.size() != 0) {
                                DemandListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecommendData.addAll(askingHelpContents);
                                    }
                                });
                            } else {
                                if (DemandListActivity.this != null) {
                                    DemandListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DemandListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            if (DemandListActivity.this != null) {
                                DemandListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RecommendData.size() == 0) {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.GONE);
                                            mHelpListAdapter.updateData(RecommendData);
                                        } else {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.VISIBLE);
                                            mHelpListAdapter.updateData(RecommendData);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        response.close();
                        DemandListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DemandListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears first so the answer replaces the old list instead of adding to it; the adapter keeps
     * showing the old rows until that answer arrives.
     */
    private void refreshList() {
        RecommendData.clear();
        getRecommendData();
        // The spinner is stopped after 1000 ms whatever the request state, so a slow answer lands
        // after the refresh animation has ended.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check avoids calling onRefreshComplete when the view is not in the
                // refreshing state.
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }

    /**
     * Parses the cached JSON into a List<TradeInfoModel> and labels the seven tiles; the cache
     * must hold at least seven entries.
     */
    private void initTradeDataFromDB(){
        Gson gson = new Gson();
        tradeInfos = gson.fromJson(dataSP.getString("typeData",""),
                new TypeToken<List<TradeInfoModel>>(){}.getType());
        // Both callers run on the UI thread (onCreate, and the Runnable in initTradeDataFromNet),
        // where runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_class1.setText(tradeInfos.get(0).getName());
                tv_class2.setText(tradeInfos.get(1).getName());
                tv_class3.setText(tradeInfos.get(2).getName());
                tv_class4.setText(tradeInfos.get(3).getName());
                tv_class5.setText(tradeInfos.get(4).getName());
                tv_class6.setText(tradeInfos.get(5).getName());
                tv_class7.setText(tradeInfos.get(6).getName());
            }
        });
    }

    /**
     * Fetches the category list once with a GET and stores it, so later launches take the cache
     * path in initData.
     */
    private void initTradeDataFromNet(){
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder()
                .url("http://demand-service.example/api/trade/info");
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network failure here gets a toast, while tiles stay unlabelled and
                        // tradeInfos stays null.
                        Toast.makeText(DemandListActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // This runs on OkHttp's worker thread; the body has the same List<TradeInfoModel>
                // shape that the cached "typeData" holds, so it is cached and parsed on the UI thread.
                final String typeData = response.body().string();
                // The body is already read before this check, so a non-success code returns
                // quietly without caching anything.
                if (!response.isSuccessful()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // apply writes to disk in the background, but the in-memory value is
                        // updated at once, so the initTradeDataFromDB call on the next line reads
                        // the new JSON.
                        dataSP.edit().putString("typeData", typeData).apply();
                        initTradeDataFromDB();
                    }
                });
            }
        });
    }

    /**
     * Unregisters the receiver added at the end of onCreate, before the base class finishes
     * tearing down.
     */
    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
