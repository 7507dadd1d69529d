/*
 * Shows a pull-to-refresh list of help requests under a header of seven category shortcuts plus an
 * all-categories entry, and opens the posting, message, login, category and detail screens from
 * it. onCreateView reads the saved login values, then runs initView, setListener and initData in
 * that order, because each step uses fields the one before it set. Category names come from the
 * "typeData" preference when it holds text; otherwise a GET response is stored there and parsed by
 * the same path. The list is filled by getRecommendData, which posts either the saved interest
 * text or a fixed filter object, appends the results to RecommendData on the UI thread and then
 * hands that list to the adapter. Network callbacks run off the UI thread and change views only
 * through runOnUiThread, skipping those updates when getActivity() returns null.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrobex.huobao.huobaoapplication.activity.DemandAllClassiActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMMsgActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostDemandStep1Activity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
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

//需求界面
public class DemandFragment extends YYBaseFragment {

    private ImageView iv_post, iv_msgIcon, iv_msgDot;
    private View headView,footView;
    private ImageView iv_class1, iv_class2, iv_class3, iv_class4, iv_class5, iv_class6, iv_class7, iv_all;
    private TextView tv_class1, tv_class2, tv_class3, tv_class4, tv_class5, tv_class6, tv_class7, tv_all;
    private RelativeLayout rl_class1, rl_class2, rl_class3, rl_class4, rl_class5, rl_class6, rl_class7, rl_all;
    /**
     * Holds tv_class1 to tv_class7 in order, so index i shows the name of tradeInfos entry i and
     * matches the position that rl_class(i+1) passes to toDemandClassifyResultActivity.
     */
    private List<TextView> classes;
    private Button bt_all_classification;
    /**
     * Accumulated recommendation rows, changed only by refreshList and by UI-thread runnables, and
     * handed whole to the adapter after each response; list row p maps to index p - 2 here.
     */
    private List<HelpModel.AskingHelpContentsBean> RecommendData = new ArrayList<>();
    /**
     * Offset for the interest search query; nothing here changes it, so every request asks for the
     * first page of limits rows.
     */
    private int start = 0;
    /**
     * These filter values, together with the numeric ones below, are sent unchanged by the
     * non-interest search, so each such request carries the same body.
     */
    private String cityName = "", searchKey = "", serviceType = "", type = "LATEST_PUBLISH", orderBy = "";
    private int tradeID = -1, catalogID = -1, distance = 0, lowPrice = -1, highPrice = -1, pageNo = 0, limits = 10;
    private double lng = 0.0, lat = 0.0;
    /**
     * Both come from the "loginUser" preferences; a non-empty interested value selects the
     * interest endpoint in getRecommendData.
     */
    private String interested, userId;
    private HelpListAdapter mHelpListAdapter;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * sp holds the login values, and dataSP caches the category JSON under "typeData".
     */
    private SharedPreferences sp, dataSP;
    /**
     * Category list parsed from "typeData"; it stays null until a cached or downloaded copy has
     * been parsed, and toDemandClassifyResultActivity checks for that.
     */
    private List<TradeInfoModel> tradeInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_demand, container, false);
        // The login values are read only once, when the view is
        // created. A later login or logout does not reach getRecommendData until the view is
        // rebuilt.
        sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        interested = sp.getString("interested", "");
        userId = sp.getString("userId", "");
        dataSP = getActivity().getSharedPreferences("dataInfo", Context.MODE_PRIVATE);
        // initView must run first, because setListener and initData use the views and the classes
        // list that it fills.
        initView(view);
        setListener();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        // The dot is refreshed on resume only for a logged-in user; otherwise it keeps whatever
        // visibility it already had.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Added here and removed in onStop, so the two calls stay balanced across each start and
        // stop cycle.
        addMsgNoticeReceiver();
        super.onStart();
    }

    @Override
    public void onStop() {
        removeMsgNoticeReceiver();
        super.onStop();
    }


    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only GONE is switched to VISIBLE; a dot that is INVISIBLE stays hidden.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View view) {

        iv_msgIcon = (ImageView) view.findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) view.findViewById(R.id.iv_msgDot);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Both views are inflated without a parent, because initData later adds them to the
        // ListView as its header and footer rows.
        headView = inflater.inflate(R.layout.demand_list_head, null);
        footView = inflater.inflate(R.layout.demand_list_foot, null);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // Only pulling down from the top starts a refresh, so the pull-up callback set in
        // setListener is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Labels are set only on the top loading layout, which is the only one the enabled mode
        // uses.
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");

        iv_post = (ImageView) view.findViewById(R.id.iv_post);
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

        bt_all_classification = (Button) footView.findViewById(R.id.bt_all_classification);

        // The order matters: index i is filled from tradeInfos entry i in initTradeDataFromDB.
        classes = new ArrayList<>();
        classes.add(tv_class1);
        classes.add(tv_class2);
        classes.add(tv_class3);
        classes.add(tv_class4);
        classes.add(tv_class5);
        classes.add(tv_class6);
        classes.add(tv_class7);

    }

    @Override
    protected void setListener() {

        iv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting requires a logged-in user; anyone else is sent to the login screen
                // instead.
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), PostDemandStep1Activity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        // Slots rl_class1 to rl_class7 pass positions 0 to 6 into tradeInfos.
        rl_class1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到对应的分类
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
        // The header entry and the footer button both open the full category screen.
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DemandAllClassiActivity.class));
            }
        });
        bt_all_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DemandAllClassiActivity.class));
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down clears the rows and fetches them again.
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row comes after RecommendData and is not opened.
                if (position > 1 && position - 2 < RecommendData.size()) {
                    Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
                    HelpModel.AskingHelpContentsBean.DemandInfoBean demandInfo = RecommendData.get(position - 2).getDemandInfo();
                    Bundle bundle = new Bundle();
                    // Only the DemandInfoBean of the tapped row is passed on, serialized under the
                    // "demandInfo" key.
                    bundle.putSerializable("demandInfo",demandInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {

        // Any non-empty cached string is used, so the network is asked only when nothing has been
        // cached yet.
        if (!"".equals(dataSP.getString("typeData", ""))) {
            initTradeDataFromDB();
        } else {
            initTradeDataFromNet();
        }

        mListView = mPullToRefreshListView.getRefreshableView();
        // The header and footer are added before setAdapter below, which older ListView versions
        // require.
        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mHelpListAdapter = new HelpListAdapter(getActivity());
        // The request is asynchronous, so its results reach the adapter only after setAdapter on
        // the next line has already run.
        getRecommendData();
        mPullToRefreshListView.setAdapter(mHelpListAdapter);


    }

    private void initTradeDataFromDB() {
        Gson gson = new Gson();
        // Gson returns null for an empty string, and the null check below handles that case.
        tradeInfos = gson.fromJson(dataSP.getString("typeData", ""), new TypeToken<List<TradeInfoModel>>() {
        }.getType());

        if (getActivity() != null) {
            // Called from initData on the UI thread and from a UI runnable in the network
            // callback; runOnUiThread runs the update immediately when it is already on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 更新数据
                    if (tradeInfos != null && tradeInfos.size() > 0) {
                        // Reads entries 0 to 6, one per header slot, so the list must hold at
                        // least seven entries; any entries after the seventh are not shown here.
                        for (int i = 0; i < 7; i++) {
                            classes.get(i).setText(tradeInfos.get(i).getName());
                        }
                    }
                }
            });
        }

    }

    private void initTradeDataFromNet() {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("http://huobao.example/api/trade/info");
        // A plain GET with no request body.
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络异常请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread; the body has the same shape that the
                // cached "typeData" holds, so it is cached and parsed on the UI thread.
                final String typeData = response.body().string();
                // The body is read before the checks, so on a failed status or a detached fragment
                // it is consumed but nothing is cached.
                if (!response.isSuccessful() || getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON is cached first so the next view creation loads categories
                        // without the network, and is then parsed through the cached path.
                        dataSP.edit().putString("typeData", typeData).apply();
                        initTradeDataFromDB();
                    }
                });
            }
        });

    }

    private void toDemandClassifyResultActivity(int oneClassPosition) {
        // oneClassPosition is 0 to 6, matching rl_class1 to rl_class7. A tap before tradeInfos
        // is loaded (from the cache or the network) does nothing.
        if (tradeInfos == null || oneClassPosition >= tradeInfos.size()) {
            return;
        }
        TradeInfoModel tradeInfoModel = tradeInfos.get(oneClassPosition);
        Intent intent = new Intent(getActivity(), DemandClassifyResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tradeInfoModel", tradeInfoModel);
        // Every slot sends its category together with the type "oneClass" and a position of 0.
        bundle.putString("type", "oneClass");
        bundle.putInt("position", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void refreshList() {
        // The rows are cleared before the new request so the response replaces the list instead of
        // extending it; start is still 0, so the same first page is fetched.
        RecommendData.clear();
        getRecommendData();
        // The spinner is stopped after 1000 ms whether or not the response has arrived; a later
        // response still updates the adapter.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete(); //停止刷新
                }
            }
        }, 1000);
    }

    private void getRecommendData() {
        // The branch is taken for any non-null, non-empty interested value, which is posted
        // verbatim as the JSON body.
        if (!TextUtils.equals("", interested) && !TextUtils.isEmpty(interested)) {

            OkHttpClient client = new OkHttpClient();
            // The saved interest string is sent as the request body exactly as stored, with no
            // parsing or rebuilding.
            RequestBody requestBody = RequestBody.create(Url.JSON, interested);
            Request request = new Request.Builder()
                    .url(String.format("http://huobao.example/api/help/search/interest?start=%s&limits=%s", start, limits))
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络异常请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status is compared with Constants.NET_SUCCESS; a parsed body whose
                    // retCode is not 0 is dropped with no toast and no adapter update.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        HelpModel helpModel = gson.fromJson(response.body().string(), HelpModel.class);
                        if (helpModel.getRetCode() == 0) {
                            final List<HelpModel.AskingHelpContentsBean> askingHelpContents = helpModel.getAskingHelpContents();

                            // An empty or missing list only shows a toast, and RecommendData keeps
                            // its current rows, which is none after a refresh.
                            if (askingHelpContents != null && askingHelpContents.size() != 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The append runs on the UI thread so the list is
                                            // changed only there; this runnable is posted before
                                            // the adapter update below, and the main thread runs
                                            // them in that order.
                                            RecommendData.addAll(askingHelpContents);
                                        }
                                    });
                                }
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            // 更新适配器
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both branches show the list and pass RecommendData to
                                        // the adapter; the footer's all-categories button is
                                        // hidden only when there are no rows.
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
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // The body is closed explicitly only on this path; on the success path,
                        // string() has already read and closed it.
                        response.body().close();
                    }
                }
            });
        } else {
            // The filter body is built from the field defaults, so it always includes values such
            // as "type":"LATEST_PUBLISH", "tradeID":-1, "pageNo":0 and "limits":10.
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

            // Gson's JsonObject writes the properties in the order they were added, starting with
            // "cityName" and ending with "orderBy".
            String jsonstr = jsonObject.toString();

            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(Url.JSON, jsonstr);
            // No paging field changes between calls, so each refresh asks this endpoint for the
            // same first page.
            Request requestPost = new Request.Builder().url("https://huobao.example/api/help/search").post(requestBody).build();
            client.newCall(requestPost).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络异常请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Handled the same way as the interest branch: a status check, retCode 0, an
                    // append on the UI thread, then the adapter update.
                    if (response.code() == Constants.NET_SUCCESS) {
                        Gson gson = new Gson();
                        HelpModel helpModel = gson.fromJson(response.body().string(), HelpModel.class);
                        if (helpModel.getRetCode() == 0) {
                            final List<HelpModel.AskingHelpContentsBean> askingHelpContents = helpModel.getAskingHelpContents();

                            if (askingHelpContents != null && askingHelpContents.size() != 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted before the adapter runnable below, so the new
                                            // rows are in place when the adapter receives the
                                            // list.
                                            RecommendData.addAll(askingHelpContents);
                                        }
                                    });
                                }
                            } else {
                                // 提示用户
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // 更新适配器
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // As in the interest branch, only the footer button's
                                        // visibility depends on whether any rows exist.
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
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Closes the unread body on a non-success status; the other paths have
                        // already consumed it with string().
                        response.body().close();
                    }
                }
            });
        }
    }
}
