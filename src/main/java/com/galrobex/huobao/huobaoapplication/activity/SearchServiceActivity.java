/*
 * Shows a paged, sortable list of services that match a typed keyword, fetched by POSTing a JSON
 * filter to a search endpoint with OkHttp. onCreate looks up views in initView, wires them in
 * setListener, then calls initData, which creates the adapter and fires the first request. Every
 * request is built from the activity's filter fields, so the search box and the three sort tabs
 * change those fields and call refreshList, which resets paging and clears allServiceData before
 * fetching. Responses arrive on an OkHttp worker thread and are applied on the UI thread, appended
 * to allServiceData and pushed to the adapter. Pull-down restarts from offset 0 and pull-up
 * fetches the next offset.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FindListAdapter;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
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
 * Builds on YYBaseActivity for the status bar colour, the isLogged check and the IM notice
 * receiver, which is added in onCreate and removed in onDestroy.
 */
public class SearchServiceActivity extends YYBaseActivity {

    private ImageView iv_back, iv_msgIcon, iv_msgDot, iv_noData;
    private TextView tv_time, tv_distance, tv_price, tv_noData;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private RelativeLayout rl_time, rl_distance, rl_price;
    private View line_time, line_distance, line_price;
    private ImageView iv_arrow_sort;// price sort icon
    private View show_all_classification;
    private LinearLayout ll_noData;


    private FindListAdapter mFindListAdapter;

    /**
     * "loginUser" preferences, read once in onCreate for the userId sent with every request;
     * locationSP ("myLocation") is read only when the distance tab is chosen.
     */
    private SharedPreferences sp = null;
    private SharedPreferences locationSP = null;
    private String userId;
    private EditText et_Search;

    /**
     * Of the filter fields, only searchKey, type, orderBy, pageNo, lat and lng are changed in this
     * class; the rest are sent with these initial values on every request.
     */
    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";
    private int tradeID = -1;
    private int catalogID = -1;
    /**
     * Sort mode, one of "LATEST_PUBLISH", "DISTANCE" or "PRICE"; each tab handler compares against
     * it so tapping the active tab does not fetch again.
     */
    private String type = "LATEST_PUBLISH";
    private int lowPrice = -1;
    private int highPrice = -1;
    private int distance = 0;
    private double lng = 0.0;
    private double lat = 0.0;
    /**
     * Item offset rather than a page index: it grows by limits after each non-empty page, e.g. 0,
     * 20, 40. A value of 0 also tells an empty first page apart from the end of the list.
     */
    private int pageNo = 0;
    private int limits = 20;
    private String orderBy = "";
    /**
     * Accumulated rows across pages; it is handed to the adapter after each response and indexed
     * by the item click handler.
     */
    private List<ServiceModel.FindContentsBean> allServiceData;
    /**
     * Incremented for each request; a response whose captured number no longer matches is not
     * appended.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_service);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        // allServiceData and userId must exist before initData, because initData sends the first
        // request, which reads userId and fills the list.
        locationSP = getSharedPreferences("myLocation", MODE_PRIVATE);
        allServiceData = new ArrayList<>();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        // Order matters: the listeners need the views from initView, and initData creates
        // mFindListAdapter, which refreshList and the response handlers use.
        initView();
        setListener();
        initData();

        // Paired with removeMsgNoticeReceiver in onDestroy; incoming notices arrive in
        // onIMMsgReceiver.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Any IM notice shows the unread dot; this class never hides it again.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_Search = (EditText) findViewById(R.id.et_Search);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        show_all_classification = findViewById(R.id.show_all_classification);
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);


        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        line_time = findViewById(R.id.line_time);

        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        line_distance = findViewById(R.id.line_distance);

        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        line_price = findViewById(R.id.line_price);

        iv_arrow_sort = (ImageView) findViewById(R.id.iv_arrow_sort);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables the header gesture (onPullDownToRefresh, first page) and the footer gesture
        // (onPullUpToRefresh, next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) targets the header loading labels; the second proxy, (false, true), sets
        // the footer labels for load-more.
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
                finish();
            }
        });

        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(SearchServiceActivity.this, IMMsgActivity.class));
                } else {
                    startActivity(new Intent(SearchServiceActivity.this, YYLoginActivity.class));
                }
            }
        });
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or a hardware Enter key; returning true consumes
                // the action so the IME does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (et_Search.getText().toString() != null) {
                        // An empty box is still searched, sending an empty searchKey.
                        searchKey = et_Search.getText().toString();
                        refreshList();
                        YYUtils.hideKeyBoard(getApplicationContext());
                    }
                    return true;
                }
                return false;
            }
        });

        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to newest-first clears orderBy, which only the price tab sets.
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
                    // The coordinates are stored as strings; a missing value falls back to "-1"
                    // and parses to -1.0. They stay in lat/lng and are sent with every later
                    // request, whatever the tab.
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
                    // The price tab always sorts ascending; nothing in this class changes
                    // iv_arrow_sort or the direction.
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
                Intent intent = new Intent(SearchServiceActivity.this, ServiceDetailsActivity.class);
                // Subtracts one for the header row the pull-to-refresh list inserts at position 0,
                // so the first service at position 1 maps to index 0. The row is passed to
                // ServiceDetailsActivity as a Serializable extra.
                ServiceModel.FindContentsBean findContentsBean = allServiceData.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("findContentsBean", findContentsBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets the offset and the data but leaves the adapter's rows in place
                // until the response calls updateData.
                pageNo = 0;
                allServiceData.clear();
                getSearchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses the current offset, which the last non-empty response already
                // advanced.
                getSearchData();
            }
        });
        show_all_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchServiceActivity.this, ServiceAllClassiActivity.class));
            }
        });
        // Tapping the empty-state image or text retries with a full refresh using the current
        // filters.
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
     * Resets all three tabs to grey text (#666666) with hidden underlines, then marks the chosen
     * tab with dark text (#222222) and a visible underline.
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
        mListView = mPullToRefreshListView.getRefreshableView();//获取到listview对象
        mFindListAdapter = new FindListAdapter(this);
        // The request is sent before setAdapter, but its results are posted back to the UI thread,
        // which is still running onCreate, so they are applied only after the adapter is attached.
        getSearchData();
        mPullToRefreshListView.setAdapter(mFindListAdapter);
    }

    private void getSearchData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cityName", cityName);
        jsonObject.addProperty("searchKey", searchKey);
        jsonObject.addProperty("serviceType", serviceType);
        jsonObject.addProperty("tradeID", tradeID);
        jsonObject.addProperty("catalogID", catalogID);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("lowPrice", lowPrice);
        jsonObject.addProperty("highPrice", highPrice);
        // userType is always sent as -1.
        jsonObject.addProperty("userType", -1);
        jsonObject.addProperty("distance", distance);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("pageNo", pageNo);
        jsonObject.addProperty("limits", limits);
        jsonObject.addProperty("orderBy", orderBy);
        jsonObject.addProperty("userId", userId);
        String jsonstr = jsonObject.toString();
        // Captured before sending so the callbacks can compare it against the latest requestSeq.
        final int seq = ++requestSeq;
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(Url.JSON, jsonstr);
        Request request = new Request.Builder()
                .url("https://service.example/api/find/search")
                .post(body)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so every change to views or
        // allServiceData is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure message appears only while a pull gesture is refreshing; a
                        // failed request started by initData, a tab or the search box leaves the
                        // view unchanged.
                        if (mPullToRefreshListView.isRefreshing()) {
                            mPullToRefreshListView.onRefreshComplete();
                            ll_noData.setVisibility(View.VISIBLE);
                            tv_noData.setText("加载失败，请点击重新加载");
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    ServiceModel serviceModel;
                    try {
                        // string() reads the whole body and closes it; malformed JSON becomes null
                        // and takes the same path as a missing list.
                        serviceModel = gson.fromJson(response.body().string(), ServiceModel.class);
                    } catch (JsonParseException e) {
                        serviceModel = null;
                    }
                    List<ServiceModel.FindContentsBean> findContents = serviceModel != null ? serviceModel.getFindContents() : null;
                    if (findContents != null) {
                        if (findContents.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops items from a superseded request. Example: tap distance
                                    // (seq 2), then price (seq 3); if seq 2 answers last, its rows
                                    // are not appended and pageNo is not advanced.
                                    if (seq != requestSeq) {
                                        return;
                                    }
                                    ll_noData.setVisibility(View.GONE);
                                    allServiceData.addAll(findContents);
                                    // Advances by limits, not by the number of rows received: 0
                                    // becomes 20 even if only 7 rows came back.
                                    pageNo = pageNo + limits;
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty page at offset 0 means no results at all, shown in
                                    // the empty state; at a later offset it means the end of the
                                    // list, shown as a toast.
                                    if (pageNo == 0) {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("没有相关服务");
                                    } else {
                                        Toast.makeText(SearchServiceActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else {
                        // A null list, whether parse failed or the field was absent, always shows
                        // the empty state, whatever the offset.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("没有相关服务");
                            }
                        });
                    }

                    // Posted after the branch's runnable from the same thread, so it runs after
                    // it. The adapter therefore receives the list with the new rows already
                    // appended, and the refresh indicator stops.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPullToRefreshListView.isRefreshing()) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                            mFindListAdapter.updateData(allServiceData);

                        }
                    });

                } else {
                    // The body is not read on this path, so it is closed here to release the
                    // connection.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPullToRefreshListView.isRefreshing()) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                            ll_noData.setVisibility(View.VISIBLE);
                            tv_noData.setText("加载失败，请点击重新加载");
                        }
                    });
                }
            }
        });

    }

    /**
     * Clears the adapter right away so old rows disappear while the new first page loads; the same
     * list instance is later refilled and passed to updateData.
     */
    private void refreshList() {
        pageNo = 0;
        allServiceData.clear();
        mFindListAdapter.clearData(allServiceData);
        getSearchData();
    }

    /**
     * 触摸事件控制软键盘的隐藏（EditText除外）
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super so the touched
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Hides the keyboard only when an EditText has focus and the touch lands outside its
        // window bounds. Bounds are strict: with left 40 and width 200, x = 40 hides it while x =
        // 41 keeps it.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // 保留点击EditText的事件
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A focused view that is not attached to a window has no token, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the notice receiver added in onCreate before the base class tears down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
