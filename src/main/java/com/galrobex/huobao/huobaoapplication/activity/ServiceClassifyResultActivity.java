/*
 * Shows a paged, pull-to-refresh list of services for one category and its subcategories, fetched
 * by POSTing a JSON filter to a search endpoint. The category comes from the TradeInfoModel in the
 * intent. A horizontal tab strip and a popup grid both list "全部" plus every subcategory, and both
 * use typeNumber as the selected index; three sort tabs set type and orderBy. Every filter change
 * resets pageNo and the collected rows through refreshList or the same steps. getServiceData sends
 * the current field values, then on the UI thread appends the returned page to allServiceData,
 * advances pageNo by limits and pushes the list to the adapter, with requestGeneration letting
 * only the newest request append.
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
import com.galrobex.huobao.huobaoapplication.adapter.FindListAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.TypeGridViewAdapter;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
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

public class ServiceClassifyResultActivity extends YYBaseActivity {

    // 数据
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private FindListAdapter mFindListAdapter;
    /**
     * Rows gathered from every page loaded since the last reset; cleared by refreshList and
     * pull-down, appended only by the newest response, and handed whole to the adapter after each
     * successful reply.
     */
    private List<ServiceModel.FindContentsBean> allServiceData;
    private GridView gv_type;
    private TypeGridViewAdapter mTypeGridViewAdapter;
    private LayoutInflater mInflater;
    private TradeInfoModel tradeInfoModel;
    private String title;
    private SharedPreferences sp = null;
    private SharedPreferences locationSP = null;
    /**
     * Tab labels: index 0 is "全部" and index i (i ≥ 1) is the name of subcatalogList entry i - 1,
     * so one index addresses the tab strip, the popup grid and typeNumber alike.
     */
    private List<String> typeNameList;
    private PopupWindow classficationPopupWindow;
    private List<TradeInfoModel.SubcatalogListBean> subcatalogList;
    private String userId;
    /**
     * Width of the tab scroll view, cached from posted runnables because it reads 0 until layout;
     * used to center the selected tab.
     */
    private int hsv_width;

    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";
    private int tradeID = -1;   // 二级service_trade_id
    private int catalogID = -1; // 一级service_trade_id
    private String type = "LATEST_PUBLISH";     // 搜索类型（LATEST_PUBLISH-最新发布，DISTANCE-离我最近，PRICE-价格）
    private int lowPrice = -1;   // 最低价
    private int highPrice = -1;  // 最高价
    private int distance = 0;   // 公里数
    private double lng = 0.0;    // 经度
    private double lat = 0.0;    // 纬度
    /**
     * An offset sent to the server, not a page count: it starts at 0 and grows by limits after
     * each non-empty page, e.g. 0, 10, 20. A non-zero value on an empty reply is treated as the
     * end of the list.
     */
    private int pageNo = 0;
    private int limits = 10;
    private String orderBy = "";
    /**
     * Bumped by every getServiceData call; a reply appends its rows only if its captured number
     * still equals this one, so a slower reply to a superseded filter is dropped.
     */
    private int requestGeneration = 0;

    // 布局
    private ImageView iv_back;
    private TextView titleText;
    private RelativeLayout rl_time;
    private RelativeLayout rl_distance;
    private RelativeLayout rl_price;
    private TextView tv_time;
    private TextView tv_distance;
    private TextView tv_price;
    private View line_time;
    private View line_distance;
    private View line_price;
    private LinearLayout ll_fenlei;
    private LinearLayout ll_fenlei_close;
    private LinearLayout ll_service_fenlei;
    private RelativeLayout rl_classification;
    private HorizontalScrollView hsv_service_fenlei;
    private LinearLayout ll_noData;
    private ImageView iv_noData;
    private TextView tv_noData;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;

    /**
     * Index into typeNameList of the selected category tab; 0 means all of catalogID, i means
     * subcatalog i - 1.
     */
    private int typeNumber;

    /**
     * Reads the category from the intent extras, which must carry a serialized TradeInfoModel;
     * without extras, or with a position past the subcatalog list, this method throws. With type
     * "oneClass" the whole first-level category is searched and tab 0 is selected. Otherwise the
     * extra "position" picks a subcatalog: position 2 sets tradeID to that entry's id, the title
     * to its name and typeNumber to 3, because tab 0 is "全部". The user id from the "loginUser"
     * prefs, empty when absent, goes into every search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_classify_result);
        setColor(this, getResources().getColor(R.color.popup_hide_word));

        // 界面传过来的值
        Bundle bundle = getIntent().getExtras();
        mInflater = LayoutInflater.from(this);
        tradeInfoModel = (TradeInfoModel) bundle.getSerializable("tradeInfoModel");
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
        typeNameList.add("全部");
        // Builds the labels so that a label's index is its subcatalog index plus one.
        for (int i = 0; i < subcatalogList.size(); i++) {
            typeNameList.add(subcatalogList.get(i).getName());
        }
        pageNo = 0;
        allServiceData = new ArrayList<>();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        locationSP = getSharedPreferences("myLocation", Context.MODE_PRIVATE);
        // initView must come first because setListener and initData use the views it looks up, and
        // initView itself shows the title set above.
        initView();
        setListener();
        initData();
        // Paired with removeMsgNoticeReceiver in onDestroy.
        addMsgNoticeReceiver();
    }

    /**
     * Inflates one TextView per label into ll_service_fenlei and colors the one at typeNumber as
     * selected. A tab click sets the filter ids for its index, reloads from offset 0, recolors
     * every tab, sets the title to the tab's label and scrolls the strip to center the chosen tab.
     * Child indexes match label indexes only because the tabs are added once, in order; the click
     * code and onResume rely on that.
     */
    private void getTabTypes() {
        for (int i = 0; i < typeNameList.size(); i++) {
            final TextView tv = (TextView) mInflater.inflate(R.layout.tv_scroll_title, ll_service_fenlei, false);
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
                    // Tab 0 searches the whole first-level category; any other tab leaves
                    // catalogID as it is and sets tradeID from the subcatalog one below the tab
                    // index, e.g. tab 1 picks subcatalog 0.
                    if (finalI == 0) {
                        catalogID = tradeInfoModel.getId();
                        tradeID = -1;
                    } else {
                        tradeID = tradeInfoModel.getSubcatalogList().get(finalI - 1).getId();
                    }
                    pageNo = 0;
                    refreshList();
                    typeNumber = finalI;
                    // All tabs go back to the unselected color before the clicked one is
                    // highlighted.
                    for (int i = 0; i < typeNameList.size(); i++) {
                        ((TextView) ll_service_fenlei.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_unselected));
                    }
                    titleText.setText(typeNameList.get(finalI));
                    tv.setTextColor(getResources().getColor(R.color.type_word_selected));
                    for (int i = 0; i < typeNameList.size(); i++) {
                        if (i == typeNumber) {
                            final View currentView = ((LinearLayout) hsv_service_fenlei.getChildAt(0)).getChildAt(i);
                            hsv_service_fenlei.post(new Runnable() {
                                @Override
                                public void run() {
                                    hsv_width = hsv_service_fenlei.getWidth();
                                    int left = currentView.getLeft();
                                    int width = currentView.getMeasuredWidth();
                                    // Centering: toX = left + width/2 - hsv_width/2. With left
                                    // 300, width 100 and a 400-pixel strip this scrolls to 150,
                                    // which puts the tab's middle at the strip's middle. A
                                    // negative result, as for the first tab, is clamped to the
                                    // start by HorizontalScrollView.
                                    int toX = left + width / 2 - hsv_width / 2;
                                    hsv_service_fenlei.scrollTo(toX, 0);
                                }
                            });
                        }
                    }
                }
            });
            ll_service_fenlei.addView(tv);
        }
    }

    /**
     * Shows the message dot for a logged-in user, then re-centers the tab at typeNumber each time
     * the screen comes back. The scroll is posted so widths and positions are read later on the UI
     * thread instead of during onResume, when layout may not have run yet.
     */
    @Override
    protected void onResume() {
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        for (int i = 0; i < typeNameList.size(); i++) {
            if (i == typeNumber) {
                final View currentView = ((LinearLayout) hsv_service_fenlei.getChildAt(0)).getChildAt(i);
                hsv_service_fenlei.post(new Runnable() {
                    @Override
                    public void run() {
                        hsv_width = hsv_service_fenlei.getWidth();
                        int left = currentView.getLeft();
                        int width = currentView.getMeasuredWidth();
                        int toX = left + width / 2 - hsv_width / 2;
                        hsv_service_fenlei.scrollTo(toX, 0);
                    }
                });
            }
        }
        super.onResume();
    }

    /**
     * When a message notice arrives through the receiver registered in onCreate, a GONE dot
     * becomes visible; a dot already shown is left as it is.
     */
    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view used later and sets the pull-to-refresh labels. Mode.BOTH enables
     * pull-down, which reloads from offset 0, and pull-up, which asks for the next page.
     */
    @Override
    protected void initView() {
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_price = (TextView) findViewById(R.id.tv_price);

        line_time = findViewById(R.id.line_time);
        line_distance = findViewById(R.id.line_distance);
        line_price = findViewById(R.id.line_price);

        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);

        rl_classification = (RelativeLayout) findViewById(R.id.rl_classification);
        ll_fenlei = (LinearLayout) findViewById(R.id.ll_fenlei);
        ll_fenlei_close = (LinearLayout) findViewById(R.id.ll_fenlei_close);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(title);
        ll_service_fenlei = (LinearLayout) findViewById(R.id.ll_service_fenlei);
        hsv_service_fenlei = (HorizontalScrollView) findViewById(R.id.hsv_service_fenlei);
        // Until this runnable runs after layout, hsv_width stays 0.
        hsv_service_fenlei.post(new Runnable() {
            @Override
            public void run() {
                hsv_width = hsv_service_fenlei.getWidth();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // 设置刷新模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 下拉刷新的一些参数
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        // The proxy from (true, false) edits only the pull-down labels; the one from (false, true)
        // below edits only the pull-up labels.
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

        // 上拉加载的一些参数
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Wires navigation, the category popup toggle, the three sort tabs, list item taps, the pull
     * gestures and the retry taps on the no-data view. Each handler that changes a filter resets
     * pageNo to 0 and clears the old rows before asking for the new first page.
     */
    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceClassifyResultActivity.this.finish();
            }
        });

        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen needs a login; without one the login screen opens instead.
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
                // A tap while the popup is showing closes it, and onDismiss restores the header.
                // Otherwise the tap swaps ll_fenlei for ll_fenlei_close and opens a freshly built
                // popup.
                if (classficationPopupWindow != null && classficationPopupWindow.isShowing()) {
                    classficationPopupWindowDismiss();
                } else {
                    ll_fenlei.setVisibility(View.GONE);
                    ll_fenlei_close.setVisibility(View.VISIBLE);
                    showClassificationPopupWindow();
                }
            }
        });

        ll_fenlei_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Each sort tab acts only when it is not already the active sort, so tapping it
                // again does not reload. LATEST_PUBLISH and DISTANCE send an empty orderBy; PRICE
                // sends "asc".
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
                    // Location is read from the "myLocation" prefs as strings and defaults to -1
                    // when missing; Double.valueOf throws NumberFormatException on a stored value
                    // that is not a number. The coordinates stay in the fields and are sent with
                    // every later request, even under other sorts, and are read again only when
                    // this sort is chosen anew.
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
                Intent intent = new Intent(ServiceClassifyResultActivity.this, ServiceDetailsActivity.class);
                // List positions are one past the data index, so position 1 opens
                // allServiceData[0]; positions outside the data, such as 0, are ignored.
                if (position - 1 < 0 || position - 1 >= allServiceData.size()) {
                    return;
                }
                ServiceModel.FindContentsBean findContentsBean = allServiceData.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("findContentsBean", findContentsBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    // 下拉刷新
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // Same steps as refreshList: start again from offset 0 with an empty list.
                        pageNo = 0;
                        allServiceData.clear();
                        getServiceData();
                        // The indicator closes after one second whether or not the reply has
                        // arrived; the reply updates the list on its own.
                        mPullToRefreshListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPullToRefreshListView.isRefreshing()) {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }
                        }, 1000);
                    }

                    // 上加载更多
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // Pull-up keeps pageNo, so it asks for the offset after the rows already
                        // loaded, e.g. 20 after two full pages.
                        getServiceData();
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

        // A retry from the no-data view reloads from offset 0 with the current filters.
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
     * The first search is enqueued before the adapter is attached. Its results reach the adapter
     * through runOnUiThread calls made from the network thread; those post to the UI thread and so
     * run only after onCreate has returned and setAdapter has been done. The tab strip is built
     * here, so onResume finds its children.
     */
    private void initData() {
        // 获取数据
        mListView = mPullToRefreshListView.getRefreshableView();
        mFindListAdapter = new FindListAdapter(this);

        getServiceData();
        getTabTypes();
        mPullToRefreshListView.setAdapter(mFindListAdapter);
    }

    // 更新顶部的内容
    private void updateTabUi(TextView textView, View view) {
        // Resets all three sort labels to grey and hides their underlines, then highlights only
        // the given pair, so exactly one sort tab looks active.
        tv_time.setTextColor(Color.parseColor("#666666"));
        tv_distance.setTextColor(Color.parseColor("#666666"));
        tv_price.setTextColor(Color.parseColor("#666666"));
        line_time.setVisibility(View.GONE);
        line_distance.setVisibility(View.GONE);
        line_price.setVisibility(View.GONE);
        textView.setTextColor(Color.parseColor("#222222"));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Puts every filter field into one JSON object and POSTs it with a new client for each call. A
     * -1 in tradeID, catalogID, lowPrice or highPrice is sent as it is, and userType is always -1.
     * OkHttp calls back on a background thread, so every view and list change below goes through
     * runOnUiThread.
     */
    private void getServiceData() {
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
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("userType", -1);
        String jsonstr = jsonObject.toString();
        // Captured before the call so the callback can tell whether a newer request has started
        // since.
        final int generation = ++requestGeneration;

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        final Request requestPost = new Request.Builder()
                .url("https://api.service.example/api/find/search")
                .post(requestBody)
                .build();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure shows the retry message on the no-data view; rows already in
                // the adapter stay there.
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
                // Only a status equal to Constants.NET_SUCCESS is parsed; string() reads the body
                // fully and closes it.
                if (response.code() == Constants.NET_SUCCESS) {

                    Gson gson = new Gson();
                    ServiceModel serviceModel = gson.fromJson(response.body().string(), ServiceModel.class);
                    // Only retCode 0 goes on to the rows; any other code shows the "no related
                    // services" message.
                    if (serviceModel.getRetCode() == 0) {

                        final List<ServiceModel.FindContentsBean> findContents = serviceModel.getFindContents();
                        if (findContents != null && findContents.size() != 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stale replies drop out here. Two quick filter changes take
                                    // generations 1 and 2; if the reply to 1 arrives after 2 was
                                    // sent, 1 != 2, so neither the rows nor the offset change.
                                    if (generation != requestGeneration) {
                                        return;
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                    allServiceData.addAll(findContents);
                                    // The offset moves by limits even when fewer rows came back,
                                    // e.g. from 10 to 20 after a page of 7.
                                    pageNo = pageNo + limits;
                                }
                            });
                        } else {
                            // An empty page at a non-zero offset means no later pages remain; at
                            // offset 0 the filter has no services at all. pageNo is read here on
                            // the network thread.
                            if (pageNo != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ServiceClassifyResultActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("没有相关服务");
                                    }
                                });
                            }
                        }
                        // The adapter update is posted after the append runnable from the same
                        // thread, so the UI thread runs them in that order and updateData sees the
                        // new rows. It also runs after an empty page, showing the list as it
                        // stands, which is empty after a reset.
                        if (ServiceClassifyResultActivity.this != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFindListAdapter.updateData(allServiceData);
                                }
                            });
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("没有相关服务");
                            }
                        });
                    }
                } else {
                    // For other status codes the unread body is closed before the failure message
                    // is shown.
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

    /**
     * Builds a new popup holding a grid of all labels, dims the activity to 70% alpha while it
     * shows, and restores full alpha and the header swap in onDismiss. A grid pick updates the
     * same state a tab click does: filter ids, typeNumber, pageNo, tab colors, title and scroll
     * position. Then it reloads the list.
     */
    private void showClassificationPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow_type, null);

        classficationPopupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable takes key focus and closes on a touch
        // outside it.
        classficationPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffffff"));
        classficationPopupWindow.setBackgroundDrawable(dw);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Anchored below ll_fenlei with small offsets.
        classficationPopupWindow.showAsDropDown(ll_fenlei, -1, -2);
        classficationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                ll_fenlei_close.setVisibility(View.GONE);
                ll_fenlei.setVisibility(View.VISIBLE);
            }
        });

        gv_type = (GridView) contentView.findViewById(R.id.gv_type);
        // The grid receives typeNumber so it can mark the current choice.
        mTypeGridViewAdapter = new TypeGridViewAdapter(this, typeNameList, typeNumber);
        gv_type.setAdapter(mTypeGridViewAdapter);
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Dismissing first runs onDismiss, which restores alpha and the header before the
                // list reloads.
                classficationPopupWindowDismiss();
                ((TextView) view.findViewById(R.id.tv_type)).setTextColor(getResources().getColor(R.color.type_word_selected));
                // Same mapping as the tab strip: grid index 0 is "全部", and index i picks
                // subcatalog i - 1.
                if (position == 0) {
                    catalogID = tradeInfoModel.getId();
                    tradeID = -1;
                } else {
                    tradeID = subcatalogList.get(position - 1).getId();
                }
                typeNumber = position;
                pageNo = 0;

                for (int i = 0; i < typeNameList.size(); i++) {
                    if (i == position) {
                        ((TextView) ll_service_fenlei.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_selected));
                        // The title is copied from the tab at the same index, which holds the same
                        // label as the grid cell.
                        titleText.setText(((TextView) ll_service_fenlei.getChildAt(i)).getText().toString());
                    } else {
                        ((TextView) ll_service_fenlei.getChildAt(i)).setTextColor(getResources().getColor(R.color.type_word_unselected));

                    }
                }
                // Computed right away from the cached hsv_width: with left 500, width 120 and a
                // 400-pixel strip, toX = 500 + 60 - 200 = 360.
                final View currentView = ((LinearLayout) hsv_service_fenlei.getChildAt(0)).getChildAt(position);
                int left = currentView.getLeft();
                int width = currentView.getMeasuredWidth();
                final int toX = left + width / 2 - hsv_width / 2;
                hsv_service_fenlei.post(new Runnable() {
                    @Override
                    public void run() {
                        hsv_service_fenlei.scrollTo(toX, 0);
                    }
                });
                refreshList();
            }
        });
    }

    /**
     * Callers either check that the popup exists and is showing or run from inside it; dismissing
     * triggers the onDismiss listener.
     */
    private void classficationPopupWindowDismiss() {
        classficationPopupWindow.dismiss();
    }

    /**
     * Starts a fresh search from offset 0: it clears the collected rows, sends the request and
     * closes any pull indicator after one second. The adapter learns of the clear only when the
     * reply posts updateData.
     */
    private void refreshList() {
        pageNo = 0;
        allServiceData.clear();
        getServiceData();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }

    /**
     * Unregisters the receiver added in onCreate before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
