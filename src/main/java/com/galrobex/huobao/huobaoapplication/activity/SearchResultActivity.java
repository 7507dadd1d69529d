/*
 * Shows search results for a keyword passed in the launching intent and lets the user search
 * again, re-sort and page through them. Every query goes through getSearchData, which posts the
 * current filter fields as JSON and, on the UI thread, appends the returned items to
 * allServiceData and hands that list to the adapter. The sort buttons and the search box change
 * those shared fields and call refreshList, which resets the offset and clears the list first.
 * Pull-down does the same, while pull-up keeps the offset so the next page is appended. A sequence
 * counter drops responses from requests that a newer one has superseded, and taps outside the
 * focused text field hide the keyboard.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SearchResultActivity extends YYBaseActivity {

    private ImageView iv_back;
    private EditText et_Search;
    private SharedPreferences sp = null;

    private String userId;
    private String search_text;

    private TextView tv_recent_publish;
    private TextView tv_near_me;
    private TextView tv_price_sort;
    private ImageView iv_arrow_sort;
    private RelativeLayout rl_recent_publish;
    private RelativeLayout rl_near_me;
    private RelativeLayout rl_price_sort;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;

    private FindListAdapter mFindListAdapter;
    /**
     * Accumulates every page received since the last reset; it is appended to only inside
     * runOnUiThread and cleared from UI listeners, and item clicks index into it directly.
     */
    private List<ServiceModel.FindContentsBean> allServiceData;


    private SharedPreferences locationSP = null;


    //请求参数
    private String cityName = "";//当前地区城市名称
    private String searchKey = "";//关键字
    private String serviceType = "";//服务类型
    private int tradeID = -1;//行业 ID
    private int catalogID = -1;//类目 ID
    private String type = "LATEST_PUBLISH";//排序类型
    private int lowPrice = -1;//最低价格区间
    private int highPrice = -1;//最高价格区间
    private int distance = 0;//距离
    private double lng = 0;//用户经度
    private double lat = 0;//用户纬度
    /**
     * Advances by limits after each non-empty page, e.g. 0, then 20, then 40; an empty page leaves
     * it unchanged, so the next pull-up asks for the same offset again.
     */
    private int pageNo = 0;//分页查询，偏移量
    private int limits = 20;//分页查询，每页条数
    private String orderBy = "";//price 排序方式，可以是按照升序“asc”和按照降序排列“desc”
    /**
     * Volatile because the OkHttp callback thread reads it while the UI thread increments it; each
     * getSearchData call takes the next number, and a response is used only while its number is
     * still the latest.
     */
    private volatile int searchSeq = 0;//最近一次请求的序号



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        setColor(this, getResources().getColor(R.color.popup_hide_word));


        locationSP = this.getSharedPreferences("myLocation", Context.MODE_PRIVATE);

        // The extra is copied into searchKey before initView shows it in the field and before
        // initData sends the first request; a missing or empty extra leaves searchKey empty.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            search_text = bundle.getString("search_text");
            if (search_text != null && !"".equals(search_text)) {
                searchKey = search_text;
            }
        }
        allServiceData = new ArrayList<>();


        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        // Read before initData so the first request carries it; with no stored login the request
        // sends an empty userId.
        userId = sp.getString("userId", "");

        initView();
        setListener();
        initData();
        // Paired with removeMsgNoticeReceiver in onDestroy.
        addMsgNoticeReceiver();

    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_Search = (EditText) findViewById(R.id.et_Search);
        et_Search.setText(search_text);
        // Places the cursor after the prefilled keyword so typing continues from its end.
        et_Search.setSelection(et_Search.getText().length());

        rl_recent_publish = (RelativeLayout) findViewById(R.id.rl_recent_publish);
        tv_recent_publish = (TextView) findViewById(R.id.tv_recent_publish);
        rl_near_me = (RelativeLayout) findViewById(R.id.rl_near_me);
        tv_near_me = (TextView) findViewById(R.id.tv_near_me);
        rl_price_sort = (RelativeLayout) findViewById(R.id.rl_price_sort);
        tv_price_sort = (TextView) findViewById(R.id.tv_price_sort);
        iv_arrow_sort = (ImageView) findViewById(R.id.iv_arrow_sort);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // 上拉、下拉均可刷新
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上提下拉时提示状态
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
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
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter is accepted too. An empty
                // field still runs a search with an empty key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (et_Search.getText().toString() != null) {
                        // Only the keyword changes here; the sort type, order and coordinates keep
                        // their current values for the new search.
                        searchKey = et_Search.getText().toString();
                        refreshList();
                        YYUtils.hideKeyBoard(getApplicationContext());
                    }
                    return true;
                }
                return false;
            }
        });
        rl_recent_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing this sort clears orderBy, so the next price tap starts again from
                // descending.
                type = "LATEST_PUBLISH";
                orderBy = "";
                pageNo = 0;
                refreshList();
                buttonClear();
                tv_recent_publish.setTextColor(getResources().getColor(R.color.classify_word_selected));
                tv_recent_publish.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
            }
        });
        rl_near_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "DISTANCE";
                orderBy = "";
                pageNo = 0;
                // Coordinates come from strings stored under myLocation; when a key is absent the
                // "-1" default makes the request carry -1.0. Until this button is first tapped,
                // lat and lng stay at 0.
                lat = Double.valueOf(locationSP.getString("latitude", "-1"));
                lng = Double.valueOf(locationSP.getString("longitude", "-1"));
                refreshList();
                buttonClear();
                tv_near_me.setTextColor(getResources().getColor(R.color.classify_word_selected));
                tv_near_me.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
            }
        });
        rl_price_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way cycle on orderBy: from empty (another sort was active) it starts at
                // desc and highlights this label, with buttonClear resetting the arrow to
                // pull_down. After that, each tap flips desc to asc (arrow pull_up) and asc back
                // to desc (arrow pull_down) without touching the highlight.
                if (TextUtils.equals("", orderBy)) {
                    type = "PRICE";
                    orderBy = "desc";
                    pageNo = 0;
                    refreshList();
                    buttonClear();
                    tv_price_sort.setTextColor(getResources().getColor(R.color.classify_word_selected));
                    tv_price_sort.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
                } else if (TextUtils.equals("asc", orderBy)) {
                    type = "PRICE";
                    orderBy = "desc";
                    pageNo = 0;
                    refreshList();
                    iv_arrow_sort.setImageResource(R.mipmap.pull_down);
                } else if (TextUtils.equals("desc", orderBy)) {
                    type = "PRICE";
                    orderBy = "asc";
                    pageNo = 0;
                    refreshList();
                    iv_arrow_sort.setImageResource(R.mipmap.pull_up);
                }
            }
        });

        //去服务详情页
        mPullToRefreshListView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, ServiceDetailsActivity.class);
                // The code takes position 1 as the first result, so the list index is position
                // minus one; tapping position 3 opens the third loaded item, index 2.
                ServiceModel.FindContentsBean findContentsBean = allServiceData.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("findContentsBean", findContentsBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts from offset 0 and discards loaded items, the same
                        // steps refreshList takes.
                        pageNo = 0;
                        allServiceData.clear();
                        getSearchData();
                        // The indicator is closed after one second whether or not the response has
                        // arrived; the isRefreshing check avoids completing a refresh that is no
                        // longer running.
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
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up keeps pageNo, so the request asks for the items after those
                        // already loaded and the response appends them.
                        getSearchData();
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
        mListView = mPullToRefreshListView.getRefreshableView();
        mFindListAdapter = new FindListAdapter(SearchResultActivity.this);
        // The request is only enqueued here; its results reach the adapter later through
        // runOnUiThread, by which point onCreate has finished and the adapter is attached.
        getSearchData();
        //设置adapter
        mPullToRefreshListView.setAdapter(mFindListAdapter);
    }

    //请求搜索数据
    private void getSearchData() {
        // Incremented before the request is built so this call owns a fresh number, which
        // onResponse compares against the latest one.
        final int seq = ++searchSeq;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cityName", cityName);
        jsonObject.addProperty("searchKey", searchKey);
        jsonObject.addProperty("serviceType", serviceType);
        jsonObject.addProperty("tradeID", tradeID);
        jsonObject.addProperty("catalogID", catalogID);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("lowPrice", lowPrice);
        jsonObject.addProperty("highPrice", highPrice);
        // userType is always sent as -1, while the other fields come from the activity's current
        // state.
        jsonObject.addProperty("userType", -1);
        jsonObject.addProperty("distance", distance);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("pageNo", pageNo);
        jsonObject.addProperty("limits", limits);
        jsonObject.addProperty("orderBy", orderBy);
        jsonObject.addProperty("userId", userId);
        String jsonstr = jsonObject.toString();
        // A new client is built for every request.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
        Request requestPost = new Request.Builder().url("https://search-service.example/api/find/search")
                .post(requestBody).build();
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A newer request has started since this one was sent, so its result is dropped
                // and the response is closed without reading the body.
                if (seq != searchSeq) {
                    response.close();
                    return;
                }
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // Reading the body as a string consumes and closes it, so this path needs no
                    // explicit close.
                    ServiceModel serviceModel = gson.fromJson(response.body().string(),
                            ServiceModel.class);
                    final List<ServiceModel.FindContentsBean> mContentBean =
                            serviceModel.getFindContents();
                    if (mContentBean != null) {

                        // A non-empty page is appended and advances the offset; an empty one only
                        // shows the no-more-data toast.
                        if (mContentBean.size() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because another search may
                                    // have cleared the list and started between the background
                                    // check and this runnable; without it an old page would land
                                    // in the new list.
                                    if (seq == searchSeq) {
                                        allServiceData.addAll(mContentBean);
                                        // With limits 20, a first page moves pageNo from 0 to 20
                                        // even if fewer than 20 items came back.
                                        pageNo = pageNo + limits;
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SearchResultActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                    // Posted from the same thread after the append runnable, so it runs after it
                    // and shows the appended items. It also runs for empty or missing content, so
                    // a list cleared by a refresh that finds nothing is redrawn as empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFindListAdapter.updateData(allServiceData);
                        }
                    });

                } else {
                    // For a non-success status the body is closed unread and a failure toast is
                    // shown; pageNo and the list are left as they are.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SearchResultActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    //刷新数据
    private void refreshList() {
        // Offset reset and list cleared before sending, so the new results start at 0 instead of
        // being appended to the old ones.
        pageNo = 0;
        allServiceData.clear();
        getSearchData();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }

    //清除字体
    private void buttonClear() {
        // Resets all three sort labels to the unselected colour and size and the price arrow to
        // pull_down; callers then highlight the chosen label.
        tv_recent_publish.setTextColor(getResources().getColor(R.color.classify_word_unselected));
        tv_recent_publish.setTextSize(getResources().getDimension(R.dimen.textSizeTiny));
        tv_near_me.setTextColor(getResources().getColor(R.color.classify_word_unselected));
        tv_near_me.setTextSize(getResources().getDimension(R.dimen.textSizeTiny));
        tv_price_sort.setTextColor(getResources().getColor(R.color.classify_word_unselected));
        tv_price_sort.setTextSize(getResources().getDimension(R.dimen.textSizeTiny));
        iv_arrow_sort.setImageResource(R.mipmap.pull_down);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v;
        // Only ACTION_DOWN is checked, and the event is always passed on to super afterwards, so
        // the tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The field's window box is compared with the touch point using strict bounds. For a field
        // at left 100, top 50, 300 wide and 40 high, a tap at (200, 70) is inside and keeps the
        // keyboard, while (200, 120) or exactly x 100 counts as outside and hides it. Any focused
        // view that is not an EditText returns false.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     */
    private void hideSoftInput(IBinder token) {
        // A view that is not attached to a window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate before the base class tears down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
