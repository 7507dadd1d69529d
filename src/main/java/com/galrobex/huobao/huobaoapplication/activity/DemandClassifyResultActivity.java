/*
 * Shows a paged list of demand posts for one catalog, filtered by a sub-category and sorted by
 * publish time, distance or price. The filter fields, pageNo and allHelpData are shared by every
 * handler: each filter change goes through refreshList, which resets paging and calls
 * getDemandData. getDemandData posts the fields as JSON with OkHttp and appends the returned rows
 * to allHelpData on the UI thread, then hands the whole list to the adapter. The sub-category can
 * be picked from a horizontal tab strip or from a popup grid; both keep typeNumber, the tab
 * colours and the title in step and scroll the chosen tab to the centre.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.HelpListAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.TypeGridViewAdapter;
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
 * 需求二级分类结果页
 */

public class DemandClassifyResultActivity extends YYBaseActivity {

    private LayoutInflater mInflater;
    private SharedPreferences locationSP;
    /**
     * Rows from every page loaded since the last reset, in arrival order; the adapter is always
     * given this whole list.
     */
    private List<HelpModel.AskingHelpContentsBean> allHelpData;
    /**
     * cityName, searchKey, serviceType, lowPrice, highPrice and distance are only set here, so
     * every request sends these initial values.
     */
    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";
    /**
     * -1 is sent as is when no sub-category id is chosen; catalogID follows the same convention.
     */
    private int tradeID = -1;
    private int catalogID = -1;
    /**
     * Sort key sent to the server; the default matches the time tab, so tapping that tab first
     * does nothing.
     */
    private String type = "LATEST_PUBLISH";
    private int lowPrice = -1;
    private int highPrice = -1;
    private int distance = 0;
    private double lng = 0;
    private double lat = 0;
    /**
     * Row offset rather than a page index: it grows by limits after each non-empty page, so it
     * goes 0, 10, 20. A value of 0 also marks the first page when deciding between the empty view
     * and the no-more toast.
     */
    private int pageNo = 0;
    private int limits = 10;
    private String orderBy = "";
    /**
     * Latest request sent; rows from an earlier request are not added to the list.
     */
    private Call currentCall;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private HelpListAdapter mHelpListAdapter;
    private LinearLayout ll_noData, ll_demand_type, ll_fenlei, ll_fenlei_close;
    private ImageView iv_noData, iv_back, iv_msgIcon, iv_msgDot;
    private TextView tv_noData, tv_time, tv_distance, tv_price, titleText;
    private RelativeLayout rl_time, rl_distance, rl_price, rl_classification;
    private HorizontalScrollView hsv_demand_type;

    /**
     * Scroll view width cached by the posted centring runnables; the popup grid handler reads this
     * cached value instead of measuring.
     */
    private int hsv_width;
    private View line_time, line_distance, line_price;

    private PopupWindow classficationPopupWindow;
    private TypeGridViewAdapter mTypeGridViewAdapter;
    private GridView gv_type;
    private TradeInfoModel tradeInfoModel;
    private String title;

    private List<TradeInfoModel.SubcatalogListBean> subcatalogList;
    private List<String> typeNameList;
    /**
     * Index into typeNameList, where 0 is "全部" and i maps to subcatalogList.get(i - 1).
     */
    private int typeNumber;//用于记录选择的type类型
    private String typeName;//type标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_classify_result);

        setColor(this, getResources().getColor(R.color.popup_hide_word));

        // Expects the serializable tradeInfoModel; "type" equal to "oneClass" selects the whole
        // catalog, otherwise "position" picks a sub-category.
        Bundle bundle = getIntent().getExtras();

        mInflater = LayoutInflater.from(this);

        tradeInfoModel = (TradeInfoModel) bundle.getSerializable("tradeInfoModel");
        // For a sub-category the tab index is shifted by one because "全部" takes slot 0, so
        // position 2 gives typeNumber 3.
        if ("oneClass".equals(bundle.getString("type"))) {
            catalogID = tradeInfoModel.getId();
            title = tradeInfoModel.getName();
            tradeID = -1;
            typeNumber = 0;
        } else {
            catalogID = -1;
            title = tradeInfoModel.getSubcatalogList().get(bundle.getInt("position")).getName();
            tradeID = tradeInfoModel.getSubcatalogList().get(bundle.getInt("position")).getId();
            typeNumber = bundle.getInt("position") + 1;
        }
        subcatalogList = tradeInfoModel.getSubcatalogList();
        typeNameList = new ArrayList<>();
        // The fixed "全部" entry must come first so tab and grid indexes line up with subcatalogList
        // offset by one.
        typeNameList.add("全部");
        for (int i = 0; i < subcatalogList.size(); i++) {
            typeNameList.add(subcatalogList.get(i).getName());
        }

        allHelpData = new ArrayList<>();
        locationSP = getSharedPreferences("myLocation", MODE_PRIVATE);
        // initView must run first, because initTitleData adds tabs to ll_demand_type and
        // setListener attaches to the views it finds.
        initView();
        initTitleData();
        setListener();
        initData();

        // Paired with removeMsgNoticeReceiver in onDestroy.
        addMsgNoticeReceiver();
    }

    private void initTitleData() {
        for (int i = 0; i < typeNameList.size(); i++) {
            // Inflated against ll_demand_type for its layout params but not attached, because
            // addView below attaches it.
            final TextView tv = (TextView) mInflater.inflate(R.layout.tv_scroll_title, ll_demand_type, false);
            tv.setText(typeNameList.get(i));
            if (i == typeNumber) {
                tv.setTextColor(getResources().getColor(R.color.type_word_selected));
            } else {
                tv.setTextColor(getResources().getColor(R.color.type_word_unselected));
            }

            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "全部" switches to the whole catalog by setting catalogID and clearing
                    // tradeID; a sub-category only replaces tradeID and leaves catalogID as it
                    // was.
                    if (finalI == 0) {//选择“全部”时
                        catalogID = tradeInfoModel.getId();
                        tradeID = -1;
                    } else {
                        tradeID = tradeInfoModel.getSubcatalogList().get(finalI - 1).getId();
                    }
                    // The request starts before typeNumber and the colours change, but it only
                    // reads the id fields set just above.
                    refreshList();

                    typeNumber = finalI;
                    // Each tab is reset to the unselected colour before the tapped one is
                    // highlighted, so only one tab stays selected.
                    for (int i = 0; i < typeNameList.size(); i++) {
                        ((TextView) ll_demand_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_unselected));
                    }
                    titleText.setText(typeNameList.get(finalI));
                    tv.setTextColor(getResources().getColor(R.color.type_word_selected));
                    for (int i = 0; i < typeNameList.size(); i++) {
                        if (i == typeNumber) {
                            final View currentView = ((LinearLayout) hsv_demand_type.getChildAt(0)).getChildAt(i);
                            // Posted rather than run inline, so the width and left edge are read
                            // later in the view's queue. The centring offset is left plus half the
                            // tab width minus half the strip width; with left 500, width 100 and a
                            // 600 strip it scrolls to 250.
                            hsv_demand_type.post(new Runnable() {
                                @Override
                                public void run() {
                                    hsv_width = hsv_demand_type.getWidth();
                                    int l = currentView.getLeft();
                                    final int width = currentView.getMeasuredWidth();
                                    final int toX = l + width / 2 - hsv_width / 2;
                                    hsv_demand_type.scrollTo(toX, 0);
                                }
                            });
                        }
                    }
                }
            });
            ll_demand_type.addView(tv);
        }
    }

    /**
     * 更新消息通知
     */
    @Override
    protected void onResume() {
        // Shows the message dot on each resume for a logged-in user, via YYUtils.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        // Re-centres the selected tab each time the page is shown, including the first time after
        // onCreate.
        for (int i = 0; i < typeNameList.size(); i++) {
            if (i == typeNumber) {
                final View currentView = ((LinearLayout) hsv_demand_type.getChildAt(0)).getChildAt(i);
                hsv_demand_type.post(new Runnable() {
                    @Override
                    public void run() {
                        hsv_width = hsv_demand_type.getWidth();
                        int l = currentView.getLeft();
                        final int width = currentView.getMeasuredWidth();
                        final int toX = l + width / 2 - hsv_width / 2;
                        hsv_demand_type.scrollTo(toX, 0);
                    }
                });
            }
        }
        super.onResume();
    }

    /**
     * 收到消息重新加载后点亮消息Dot
     */
    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Shows the dot when an IM message broadcast arrives while this page is registered.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);

        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_price = (TextView) findViewById(R.id.tv_price);
        line_time = findViewById(R.id.line_time);
        line_distance = findViewById(R.id.line_distance);
        line_price = findViewById(R.id.line_price);

        ll_demand_type = (LinearLayout) findViewById(R.id.ll_demand_type);
        rl_classification = (RelativeLayout) findViewById(R.id.rl_classification);
        ll_fenlei = (LinearLayout) findViewById(R.id.ll_fenlei);
        ll_fenlei_close = (LinearLayout) findViewById(R.id.ll_fenlei_close);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        titleText = (TextView) findViewById(R.id.titleText);
        // title was chosen in onCreate from the bundle, so onCreate must set it before calling
        // initView.
        titleText.setText(title);
        hsv_demand_type = (HorizontalScrollView) findViewById(R.id.hsv_demand_type);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down to reload from offset 0 and pull-up to fetch the next page; the
        // two label sets below belong to the start and end loading layouts.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemandClassifyResultActivity.this.finish();
            }
        });
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        rl_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the popup: a second tap while it shows closes it, and
                // otherwise it swaps the open and close icons before opening.
                if (classficationPopupWindow != null && classficationPopupWindow.isShowing()) {
                    classficationPopupWindowDismiss();
                } else {
                    ll_fenlei.setVisibility(View.GONE);
                    ll_fenlei_close.setVisibility(View.VISIBLE);
                    showClassificationPopupWindow();
                }
            }
        });

        // The close icon restores the open icon itself, and onDismiss does the same when the popup
        // closes another way.
        ll_fenlei_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_fenlei.setVisibility(View.VISIBLE);
                ll_fenlei_close.setVisibility(View.GONE);
                if (classficationPopupWindow != null && classficationPopupWindow.isShowing()) {
                    classficationPopupWindowDismiss();
                }
            }
        });

        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort tab only reloads when it is not already the active sort; each one
                // resets paging and sets orderBy, which is "asc" only for price.
                if (!"LATEST_PUBLISH".equals(type)) {
                    type = "LATEST_PUBLISH";
                    orderBy = "";
                    pageNo = 0;
                    refreshList();
                    updateTabUi(tv_time, line_time);
                }
            }
        });

        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"DISTANCE".equals(type)) {
                    type = "DISTANCE";
                    orderBy = "";
                    pageNo = 0;
                    // Coordinates are stored as strings, and a missing key gives -1.0; a stored
                    // value that is not a number makes Double.valueOf throw NumberFormatException.
                    lat = Double.valueOf(locationSP.getString("latitude", "-1"));
                    lng = Double.valueOf(locationSP.getString("longitude", "-1"));
                    refreshList();
                    updateTabUi(tv_distance, line_distance);
                }
            }
        });

        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"PRICE".equals(type)) {
                    type = "PRICE";
                    orderBy = "asc";
                    pageNo = 0;
                    refreshList();
                    updateTabUi(tv_price, line_price);
                }
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DemandClassifyResultActivity.this, DemandDetailActivity.class);
                // List positions are one ahead of allHelpData indexes; the bounds check ignores
                // taps that map outside the loaded rows.
                if (position - 1 < 0 || position - 1 >= allHelpData.size()) {
                    return;
                }
                HelpModel.AskingHelpContentsBean.DemandInfoBean demandInfo = allHelpData.get(position - 1).getDemandInfo();
                Bundle bundle = new Bundle();
                bundle.putSerializable("demandInfo", demandInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same steps as refreshList: it clears rows and reloads from offset 0.
                pageNo = 0;
                allHelpData.clear();
                getDemandData();
                // Stops the refresh spinner after one second whether or not the response has
                // arrived; the response handlers never stop it.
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
                // Keeps pageNo and allHelpData, so the request asks for rows after those already
                // loaded.
                getDemandData();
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
        // The empty or error view doubles as a retry button.
        iv_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Greys all three sort tabs and hides their underlines, then highlights only the given tab and
     * underline.
     */
    private void updateTabUi(TextView textView, View view) {
        tv_time.setTextColor(Color.parseColor("#666666"));
        tv_distance.setTextColor(Color.parseColor("#666666"));
        tv_price.setTextColor(Color.parseColor("#666666"));

        line_time.setVisibility(View.GONE);
        line_distance.setVisibility(View.GONE);
        line_price.setVisibility(View.GONE);

        textView.setTextColor(Color.parseColor("#222222"));
        view.setVisibility(View.VISIBLE);
    }

    private void initData() {
        mListView = mPullToRefreshListView.getRefreshableView();
        // The request is only enqueued here; its callbacks reach the UI through runOnUiThread,
        // which queues them behind this onCreate call, so mHelpListAdapter is already assigned
        // when updateData runs.
        getDemandData();
        mHelpListAdapter = new HelpListAdapter(this);
        mPullToRefreshListView.setAdapter(mHelpListAdapter);
    }

    private void getDemandData() {
        // Every filter field is sent on each call, so changing any field before this call changes
        // the next page requested.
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
        //json为String类型的json数据
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        Request requestPost = new Request.Builder()
                .url("https://demand-search.example/api/help/search")
                .post(requestBody)
                .build();

        // Stored so the response handler can tell whether a newer request has replaced this one.
        currentCall = client.newCall(requestPost);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads and closes the body; the error branch below closes it
                    // explicitly instead.
                    HelpModel helpModel = gson.fromJson(response.body().string(), HelpModel.class);
                    final List<HelpModel.AskingHelpContentsBean> askingHelpContents = helpModel.getAskingHelpContents();
                    final Call thisCall = call;
                    if (askingHelpContents != null) {
                        if (askingHelpContents.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The empty view is hidden even when this call is stale; only
                                    // adding rows and moving the offset depend on it being the
                                    // current call.
                                    ll_noData.setVisibility(View.GONE);
                                    if (thisCall == currentCall) {
                                        allHelpData.addAll(askingHelpContents);
                                        // The offset moves by limits, not by the number of rows
                                        // returned, so a short page of 4 still moves it from 0 to
                                        // 10.
                                        pageNo += limits;
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result on the first page shows the no-data view; on
                                    // a later page it only shows a toast, so rows already shown
                                    // stay visible.
                                    if (pageNo == 0) {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("没有相关需求");
                                    } else {
                                        Toast.makeText(DemandClassifyResultActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pageNo == 0) {
                                    ll_noData.setVisibility(View.VISIBLE);
                                    tv_noData.setText("没有相关需求");
                                } else {
                                    Toast.makeText(DemandClassifyResultActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    if (DemandClassifyResultActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the branch above on the UI thread, so the adapter
                                // gets the list after any rows have been added.
                                mHelpListAdapter.updateData(allHelpData);
                            }
                        });
                    }
                } else {
                    // Non-success codes close the unread body and show the same retry text as a
                    // network failure.
                    response.body().close();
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

    private void showClassificationPopupWindow() {
        // A new popup and grid adapter are built on every open, so the grid always starts from the
        // current typeNumber.
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_type, null);
        classficationPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable closes on an outside touch or Back, and
        // that close runs the dismiss listener.
        classficationPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffffff"));
        classficationPopupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity while the popup is open; onDismiss restores full opacity and the open
        // icon.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        classficationPopupWindow.showAsDropDown(ll_fenlei, -1, -2);
        classficationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                ll_fenlei_close.setVisibility(View.GONE);
                ll_fenlei.setVisibility(View.VISIBLE);
            }
        });

        gv_type = (GridView) contentView.findViewById(R.id.gv_type);
        mTypeGridViewAdapter = new TypeGridViewAdapter(this, typeNameList, typeNumber);
        gv_type.setAdapter(mTypeGridViewAdapter);
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                classficationPopupWindowDismiss();
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setTextColor(getResources().getColor(R.color.type_word_selected));
                // Mirrors the tab click: "全部" uses the catalog id, and other cells map to
                // subcatalogList at position minus one.
                if (position == 0) {//选择“全部”时
                    catalogID = tradeInfoModel.getId();
                    tradeID = -1;
                } else {
                    tradeID = subcatalogList.get(position - 1).getId();
                }
                typeNumber = position;
                pageNo = 0;
                // Keeps the tab strip and title in step with the grid choice, since the strip's
                // children share the same indexes.
                for (int i = 0; i < typeNameList.size(); i++) {
                    if (i == position) {
                        ((TextView) ll_demand_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_selected));
                        titleText.setText(((TextView) ll_demand_type.getChildAt(i)).getText().toString());
                    } else {
                        ((TextView) ll_demand_type.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_unselected));
                    }
                }
                View currentView = ((LinearLayout) hsv_demand_type.getChildAt(0)).getChildAt(position);
                int l = currentView.getLeft();
                final int width = currentView.getMeasuredWidth();
                // Uses the hsv_width cached by an earlier centring runnable, which onResume has
                // already posted at least once.
                final int toX = l + width / 2 - hsv_width / 2;
                hsv_demand_type.post(new Runnable() {
                    @Override
                    public void run() {
                        hsv_demand_type.scrollTo(toX, 0);
                    }
                });
                // refreshList resets pageNo again, so setting it just above does not change the
                // request.
                refreshList();
            }
        });
    }


    private void classficationPopupWindowDismiss() {
        // Only called when the popup has been created; the dismiss listener then restores the
        // window alpha and icons.
        classficationPopupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered at the end of onCreate.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    /**
     * Shared reload used by tab, grid, sort and retry actions: it clears the loaded rows, restarts
     * from offset 0 and makes the new call the current one.
     */
    private void refreshList(){
        pageNo = 0;
        allHelpData.clear();
        getDemandData();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }
}
