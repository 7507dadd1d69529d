/*
 * Shows a scrollable list of services under a header holding an auto-rotating advert pager and a
 * footer holding an all-categories button, loaded over HTTP with OkHttp and parsed with Gson.
 * onCreate reads the stored interest and user id, finds the views, wires the listeners, then
 * starts the advert request and the first list request. Both network callbacks run on OkHttp
 * worker threads and hand their results to the UI thread through runOnUiThread. The list request
 * picks one of two endpoints depending on whether an interest string is stored, appends the
 * results to the shared ServiceData list and resizes the list view to fit every row. ImageHandler
 * drives the advert carousel with delayed messages, the pager listener pauses and resumes it
 * around user drags, and pull-down refresh or a changed interest on resume clears ServiceData and
 * requests it again.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.Advert;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务列表页面
 */
public class ServiceListActivity extends YYBaseActivity {
    private ImageView iv_back, iv_msgIcon, iv_msgDot;
    private Button bt_Search, bt_all_classification;
    private RelativeLayout rlSearchFrameDelete;
    private LayoutInflater inflater;
    private View headView, footView;
    /**
     * Holds the activity only through a weak reference, so a queued carousel message that fires
     * after the activity has been collected finds null in handleMessage and does nothing.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<ServiceListActivity>(this));
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ViewPager find_head_viewpager;
    private LinearLayout dot_layout;
    private TextView tv_all_classification;
    private List<ImageView> imageViews;
    /**
     * Filled by the advert callback on an OkHttp thread and read by initAdvertsImage on the UI
     * thread; it stays null until that response arrives.
     */
    private List<Advert.AdvertsBean> adverts;
    private FindViewPagerAdapter mFindViewPagerAdapter;
    private FindListAdapter mFindListAdapter;
    /**
     * Backing list for the adapter and for item clicks; it is cleared directly on the UI thread
     * and appended only inside runOnUiThread runnables.
     */
    private List<ServiceModel.FindContentsBean> ServiceData;
    /**
     * Offset sent in the interest query; nothing in this class changes it, so every interest
     * request asks from offset 0.
     */
    private int start = 0;
    private OkHttpClient mOkHttpClient;
    private SharedPreferences sp;
    private String interested;
    private String userId;
    /**
     * Filters sent in the body of the general search; the empty strings, -1 and 0 values go out as
     * they are, and none of them is changed anywhere in this class.
     */
    private String cityName = "";
    private String searchKey = "";
    private String serviceType = "";
    private int tradeID = -1;
    private int catalogID = -1;
    private String type = "";
    private int lowPrice = -1;
    private int highPrice = -1;
    private int distance = 0;
    private double lng = 0;
    private double lat = 0;
    private int pageNo = 0;
    /**
     * Page size used by both request paths, as the limits field of the JSON body and as the limits
     * query parameter.
     */
    private int limits = 10;
    private String orderBy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        // Must be read before initData, because getRecommendData picks its endpoint from
        // interested and puts userId in the search body.
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        interested = sp.getString("interested", "");
        userId = sp.getString("userId", "");
        ServiceData = new ArrayList<>();
        // initView has to run first, since setListener and initData both use the views it looks
        // up, and initData attaches the header and footer it inflates.
        initView();
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // Shows the unread dot again on every resume while logged in; otherwise only
        // onIMMsgReceiver raises it.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }

        // interested holds the preference value from the last fetch; if another screen changed it
        // while this one was paused, the list is emptied and fetched again so the rows match the
        // new interest.
        if (!TextUtils.equals(interested, sp.getString("interested", ""))) {
            ServiceData.clear();
            interested = sp.getString("interested", "");
            getRecommendData();
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Runs for each message broadcast received through the receiver registered by
        // addMsgNoticeReceiver; it only turns the dot on, never off.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        inflater = LayoutInflater.from(this);
        // Header and footer are inflated with no parent so they can be added to the refreshable
        // ListView in initData; the pager, dots and category link are then looked up inside the
        // header, and the button inside the footer, not in the activity layout.
        headView = inflater.inflate(R.layout.service_list_head1, null);
        footView = inflater.inflate(R.layout.service_list_foot, null);
        //初始化ListView
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // 设置模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置加载标签
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_Search = (Button) findViewById(R.id.bt_Search);
        rlSearchFrameDelete = (RelativeLayout) findViewById(R.id.rlSearchFrameDelete);
        find_head_viewpager = (ViewPager) headView.findViewById(R.id.find_head_viewpager);
        dot_layout = (LinearLayout) headView.findViewById(R.id.dot_layout);
        tv_all_classification = (TextView) headView.findViewById(R.id.tv_all_classification);
        bt_all_classification = (Button) footView.findViewById(R.id.bt_all_classification);

    }


    @Override
    protected void setListener() {
        // Keeps the handler's page counter and the dot indicators in step with the visible page,
        // and pauses autoplay while the user drags.
        find_head_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tells the handler which page is now shown, so the next automatic advance
                // continues from it: if the user swipes to page 4, the next tick moves to page 5.
                handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                for (int i = 0; i < dot_layout.getChildCount(); i++) {
                    dot_layout.getChildAt(i).setEnabled(false);
                }
                // The modulo maps a pager position onto a dot; with 5 adverts, position 7 lights
                // dot 2.
                if (imageViews.size() != 0) {
                    dot_layout.getChildAt(position % imageViews.size()).setEnabled(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // handleMessage cancels any pending MSG_UPDATE_IMAGE for every message, so
                        // this stops autoplay for as long as the finger is down.
                        handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Scheduling on IDLE restarts the 3000 ms countdown each time the pager
                        // settles, after a user swipe and after an automatic advance alike.
                        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                        break;
                }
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
                // Logged-in users open the message screen; anyone else is sent to login instead.
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });

        bt_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServiceListActivity.this, SearchServiceActivity.class));
            }
        });

        bt_all_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ServiceListActivity.this, ServiceAllClassiActivity.class));
            }
        });

        tv_all_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServiceListActivity.this, ServiceAllClassiActivity.class));
            }
        });

        // Only pull-down is enabled by the PULL_FROM_START mode set in initView, so the pull-up
        // callback stays empty.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the two header rows open nothing. A click on the footer, which maps past
                // the end of ServiceData, opens nothing either.
                if (position > 1 && position - 2 < ServiceData.size()) {
                    Intent intent = new Intent(ServiceListActivity.this, ServiceDetailsActivity.class);
                    // Subtracting 2 skips the two header rows, so position 2 opens ServiceData
                    // item 0; the bean travels as a Serializable extra under the key
                    // findContentsBean.
                    ServiceModel.FindContentsBean findContentsBean = ServiceData.get(position - 2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("findContentsBean", findContentsBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // Fires the advert request and lights the first dot; the pager itself is filled later,
        // when the response arrives.
        initAdvertisingData();
        mListView = mPullToRefreshListView.getRefreshableView();
        // Header and footer are added before setAdapter at the end of this method, as older
        // Android versions require; the item-click offset of 2 counts this header.
        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mFindListAdapter = new FindListAdapter(this);
        // The request is asynchronous, so the adapter is set right after it; the rows reach the
        // adapter later through updateData on the UI thread.
        getRecommendData();
        mPullToRefreshListView.setAdapter(mFindListAdapter);
    }

    private void initAdvertisingData() {
        mOkHttpClient = new OkHttpClient();
        String url = "http://service.example/api/advert/all";
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs the call on an OkHttp worker thread, so onResponse must not touch views and
        // posts initAdvertsImage to the UI thread instead. A failed request is ignored, which
        // leaves the pager empty and the dots as initDot set them.
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    Advert advert = gson.fromJson(response.body().string(), Advert.class);
                    adverts = advert.getAdverts();
                    if (ServiceListActivity.this != null) {
                        ServiceListActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                initAdvertsImage();
                            }
                        });
                    }
                } else {
                    // On success the body is read with string(), which closes it; this branch
                    // reads nothing, so it closes the response itself.
                    response.close();
                }
            }
        });
        // Runs straight after enqueue, before any advert has loaded, so it works on the dots
        // defined in the header layout.
        initDot(0);
    }

    private void initDot(int currentPager) {
        for (int i = 0; i < dot_layout.getChildCount(); i++) {
            dot_layout.getChildAt(i).setEnabled(false);
        }
        // currentPager must be a valid child index, because getChildAt returns null otherwise and
        // this call would throw; with 0 the header layout needs at least one dot.
        dot_layout.getChildAt(currentPager).setEnabled(true);
    }

    private void initAdvertsImage() {
        // Rebuilds the list from scratch, one ImageView per advert, in advert order.
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < adverts.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Image paths in the advert feed are relative and are appended to the service host;
            // one drawable serves both as the placeholder while loading and as the fallback on
            // error.
            Picasso.with(this).load("http://service.example" + adverts.get(i).getImgUrl()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(imageView);
            imageViews.add(imageView);
        }
        mFindViewPagerAdapter = new FindViewPagerAdapter(imageViews);
        find_head_viewpager.setAdapter(mFindViewPagerAdapter);
        // Starts autoplay, so the first advance happens 3000 ms after the pager is filled.
        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
    }

    /**
     * 获取猜你喜欢数据
     */
    private void getRecommendData() {
        // An empty stored interest selects the general filtered search; any other value is sent
        // unchanged as the body to the interest endpoint.
        if (TextUtils.equals("", interested) || TextUtils.isEmpty(interested)) {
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
            OkHttpClient client = new OkHttpClient();
            String url = "https://service.example/api/find/search";
            RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
            Request requestPost = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            client.newCall(requestPost).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only an HTTP status equal to Constants.NET_SUCCESS is parsed; any other
                    // status closes the response and shows a failure toast.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        final ServiceModel serviceModel = gson.fromJson(response.body().string(), ServiceModel.class);
                        // A parsed body with a non-zero retCode changes nothing: no rows are
                        // added, no toast is shown and the list is not resized.
                        if (serviceModel.getRetCode() == 0) {
                            final List<ServiceModel.FindContentsBean> findContents = serviceModel.getFindContents();
                            // A null or empty page shows the no-more-data toast instead of
                            // appending, but the resize below still runs.
                            if (findContents != null && findContents.size() != 0) {
                                ServiceListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ServiceData.addAll(findContents);
                                    }
                                });
                            } else {
                                if (ServiceListActivity.this != null) {
                                    ServiceListActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(ServiceListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // runOnUiThread called from this worker thread posts to the main queue
                            // in order, so this runnable runs after the addAll posted above and
                            // sees the new rows.
                            if (ServiceListActivity.this != null) {
                                ServiceListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // With no rows, the list shrinks to the header's measured
                                        // height and the footer button is hidden, so only the
                                        // advert header is shown.
                                        if (ServiceData.size() == 0) {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.GONE);
                                            mFindListAdapter.updateData(ServiceData);
                                            ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
                                            params.height = headView.getMeasuredHeight();
                                            mPullToRefreshListView.setLayoutParams(params);
                                        } else {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.VISIBLE);
                                            mFindListAdapter.updateData(ServiceData);
                                            // Builds a spare row from adapter position 0 only to
                                            // measure it; every row is assumed to be as tall as
                                            // this one.
                                            View item = mFindListAdapter.getView(0, null, mPullToRefreshListView);
                                            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            // measure(0, 0) passes UNSPECIFIED specs, so the row
                                            // reports its natural size without any parent limit.
                                            item.measure(0, 0);
                                            ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
                                            // Gives the list its full content height so that all
                                            // rows are laid out at once. For example, an adapter
                                            // count of 3 with 200 px rows, a 400 px header and a
                                            // 100 px footer gives 3*200+400+100 = 1100 px.
                                            params.height = mFindListAdapter.getCount() * (item.getMeasuredHeight()) + (headView.getMeasuredHeight()) + (footView.getMeasuredHeight());
                                            mPullToRefreshListView.setLayoutParams(params);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        response.close();
                        ServiceListActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ServiceListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else {
            OkHttpClient client = new OkHttpClient();
            // The interest path pages through query parameters rather than body fields; with start
            // 0 and limits 10 the query reads start=0&limits=10.
            String url = "http://service.example/api/find/search/interest" + "?start=" + start + "&limits=" + limits;
            // The stored interest string is sent unchanged as the body, labelled with the Url.JSON
            // media type.
            RequestBody requestBody = RequestBody.create(Url.JSON, interested);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike the general search, this path reports a network failure with a retry
                    // toast.
                    ServiceListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ServiceListActivity.this, "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Handled the same way as the general search callback: parse the body, append
                    // on the UI thread, then resize the list.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        final ServiceModel serviceModel = gson.fromJson(response.body().string(), ServiceModel.class);
                        if (serviceModel.getRetCode() == 0) {
                            final List<ServiceModel.FindContentsBean> findContents = serviceModel.getFindContents();
                            if (findContents != null && findContents.size() != 0) {
                                ServiceListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ServiceData.addAll(findContents);
                                    }
                                });
                            } else {
                                if (ServiceListActivity.this != null) {
                                    ServiceListActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(ServiceListActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            if (ServiceListActivity.this != null) {
                                ServiceListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (ServiceData.size() == 0) {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.GONE);
                                            mFindListAdapter.updateData(ServiceData);
                                            ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
                                            params.height = headView.getMeasuredHeight();
                                            mPullToRefreshListView.setLayoutParams(params);
                                        } else {
                                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                                            bt_all_classification.setVisibility(View.VISIBLE);
                                            mFindListAdapter.updateData(ServiceData);
                                            View item = mFindListAdapter.getView(0, null, mPullToRefreshListView);
                                            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            item.measure(0, 0);
                                            ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
                                            params.height = mFindListAdapter.getCount() * (item.getMeasuredHeight()) + (headView.getMeasuredHeight()) + (footView.getMeasuredHeight());
                                            mPullToRefreshListView.setLayoutParams(params);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        response.close();
                        ServiceListActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ServiceListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Clearing first makes a refresh replace the list rather than add to it; start and pageNo
        // never change, so the refetch returns the first page again.
        ServiceData.clear();
        getRecommendData();
        // The refresh spinner stops after a fixed 1000 ms, whatever the request is doing, so a
        // slow response fills the list after the spinner has gone.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls onRefreshComplete only while the view is still in its refreshing state.
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }, 1000);
    }

    /**
     * Runs carousel autoplay on the queue of the thread that built the activity, which is the main
     * thread. Each message first drops any pending MSG_UPDATE_IMAGE, so at most one advance is
     * queued at a time. MSG_UPDATE_IMAGE moves one page and queues the next, MSG_KEEP_SILENT only
     * cancels, MSG_BREAK_SILENT restarts the countdown and MSG_PAGE_CHANGED records the page
     * reached.
     */
    private static class ImageHandler extends Handler {
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;
        protected static final long MSG_DELAY = 3000;
        /**
         * Pager position of the last advance or reported selection; it grows by one on each tick
         * and is overwritten by MSG_PAGE_CHANGED.
         */
        private int currentItem = 0;
        private WeakReference<ServiceListActivity> weakReference;

        protected ImageHandler(WeakReference<ServiceListActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServiceListActivity activity = weakReference.get();
            if (activity != null) {
                // Cancelling here for every message type is what lets MSG_KEEP_SILENT pause the
                // carousel, and it keeps repeated IDLE reschedules from stacking up.
                if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                    activity.handler.removeMessages(MSG_UPDATE_IMAGE);
                }
                switch (msg.what) {
                    case MSG_UPDATE_IMAGE:
                        // Moving the pager makes onPageSelected send MSG_PAGE_CHANGED with the
                        // same position, and that message also cancels the advance queued below;
                        // the next tick then comes from the IDLE branch of the scroll-state
                        // listener once the page settles.
                        currentItem++;
                        activity.find_head_viewpager.setCurrentItem(currentItem);
                        activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_KEEP_SILENT:
                        break;
                    case MSG_BREAK_SILENT:
                        activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case MSG_PAGE_CHANGED:
                        // arg1 carries the position that onPageSelected reported.
                        currentItem = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate added through addMsgNoticeReceiver.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
