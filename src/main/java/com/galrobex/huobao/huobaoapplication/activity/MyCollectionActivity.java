/*
 * Shows the logged-in user's saved products and demands in a pull-to-refresh list, loaded in
 * batches from the server with OkHttp, using the userId and token stored in the "loginUser"
 * preferences. onCreate builds the views, starts the first load and then wires the listeners.
 * Items accumulate in collections, and page holds the next start offset; both change on the UI
 * thread through runOnUiThread. Pulling down or tapping the empty state resets both and reloads.
 * Removing items posts their collection ids and then reloads from offset 0, so the list always
 * reflects the server rather than a local edit.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.CollectionAdapter;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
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
 * Description: 我的收藏
 */

public class MyCollectionActivity extends YYBaseActivity {
    private LinearLayout ll_noData;
    private ImageView iv_msgIcon,iv_msgDot, iv_back, iv_noData;
    private LinearLayout ll_bottom_layout;
    private TextView tv_checked_all, tv_delete, tv_noData;
    private PullToRefreshListView lv_collection;

    private CollectionAdapter mAdapter;
    private ListView mListView;

    /**
     * Visibility shared by the bottom select/delete bar and the adapter; the delete handler sets
     * it back to GONE and pushes it to both so they stay in step.
     */
    private int visible = View.GONE;//记录底部布局显示状态
    private boolean checked = false;//是否全选
    /**
     * Indices into collections, not list rows; the batch-delete and long-press handlers both clear
     * and refill it before calling removeCollection.
     */
    private List<Integer> positionList = new ArrayList<>();//需要删除的位置列表

    private SharedPreferences sp;//偏好存储
    private OkHttpClient mOkHttpClient;

    /**
     * Every item loaded so far across all batches; list row N shows collections.get(N - 1),
     * because row 0 is the pull-to-refresh header.
     */
    private List<CollectionModel.CollectionsBean> collections = new ArrayList<>();
    /**
     * Start offset sent as the start query parameter, not a page number; after two full batches of
     * 20 it is 40.
     */
    private int page = 0;
    private int limits = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        //重置颜色
        setColor(MyCollectionActivity.this, getResources().getColor(R.color.popup_hide_word));
        // Every request reads userId for its URL and token for its Bearer header from these
        // preferences.
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        // initView must run first, because the load callbacks and the listeners use mAdapter,
        // ll_noData and the list views it creates.
        initView();//初始化控件
        initCollectionData();//初始化数据
        setListener();//设置监听器
        addMsgNoticeReceiver();//添加未读私信广播接受器
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();//移除未读信息广播接收器
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only ever turns the dot on; onResume is where YYUtils decides its state again for a
        // logged-in user.
        if(iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        if(isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                }else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });

        //返回按钮监听器
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //全选按钮监听器
        tv_checked_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text always names the action the next tap will perform, the opposite
                // of the current checked state.
                if (checked) {
                    checked = false;
                    tv_checked_all.setText("选择全部");
                } else {
                    checked = true;
                    tv_checked_all.setText("取消全选");
                }
                //修改adapter的全选
                mAdapter.changeChecked(checked);
            }
        });

        //删除按钮监听器
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录需要删除的数据
                positionList.clear();
                // Position i in the adapter's checkedList is used directly as index i into
                // collections.
                for (int i = 0; i < mAdapter.checkedList.size(); i++) {
                    if (mAdapter.checkedList.get(i)) {
                        positionList.add(i);
                    }
                }

                // The reset below runs even when nothing was checked and removeCollection only
                // shows a toast, so the bottom bar is hidden in both cases.
                removeCollection(positionList);

                //重置数据
                visible = View.GONE;
                checked = false;

                mAdapter.changeChecked(checked);
                mAdapter.changeVisible(visible);
                ll_bottom_layout.setVisibility(visible);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                //弹出移除收藏的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否移除此条收藏内容?");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positionList.clear();
                        // Long-press positions include the header row, so pressing the first item
                        // gives position 1 and removes collections index 0.
                        positionList.add(position-1);

                        removeCollection(positionList);
                    }

                });

                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press so the item-click handler does not also
                // open a detail screen.
                return true;
            }
        });

        //listview点击监听器
        lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = collections.get(position-1).getType();
                // Only "product" and "demand" types open a screen; a click on any other type does
                // nothing.
                if ("product".equals(type)) {
                    // 根据服务商品的状态来进入不同的详情页
                    if ("valid".equals(collections.get(position - 1).getProductInfo().getStatus())) {
                        //在售
                        Intent intent = new Intent(MyCollectionActivity.this, ServiceDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "MyCollectionActivity");
                        bundle.putSerializable("collectionsBean", collections.get(position - 1));

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        //下架
                        Intent intent = new Intent(MyCollectionActivity.this, ServiceInvalidDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "MyCollectionActivity");
                        bundle.putSerializable("productInfo", collections.get(position - 1).getProductInfo());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if ("demand".equals(type)) {
                    // 根据需求的状态来进入不同的详情页

                    if ("valid".equals(collections.get(position - 1).getDemandInfo().getStatus())) {
                        //在售/招标中
                        Intent intent = new Intent(MyCollectionActivity.this, DemandDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "MyCollectionActivity");
                        bundle.putSerializable("demandInfo", collections.get(position - 1).getDemandInfo());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        //下架/结束招标
                        Intent intent = new Intent(MyCollectionActivity.this, DemandInvalidDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "MyCollectionActivity");
                        bundle.putSerializable("demandInfo", collections.get(position - 1).getDemandInfo());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        lv_collection.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down discards loaded items and starts again from offset 0.
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up requests the next batch at the current page offset; page only
                // advances when a non-empty batch arrives.
                initCollectionData();

                // 延迟结束刷新状态
                lv_collection.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_collection.isRefreshing()) {
                            lv_collection.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });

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

    //刷新数据
    private void refreshList() {
        // Resetting page changes the offset a still-pending request was made with, so its batch is
        // dropped by the requestPage check instead of being appended to the fresh list.
        page = 0;
        collections.clear();
        initCollectionData();

        // 延迟结束刷新状态
        lv_collection.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_collection.isRefreshing()) {
                    lv_collection.onRefreshComplete();
                }
            }
        }, 1000);
    }

    //移除收藏
    private void removeCollection(List<Integer> positionList) {
        // An empty selection only shows a toast; no request is sent.
        if (positionList.size() != 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < positionList.size(); i++) {
                // Quoting each id makes List.toString produce a JSON array of strings; ids 5 and 9
                // become ["5", "9"].
                list.add("\"" + collections.get(positionList.get(i)).getCollectionId() + "\"");
            }

            String path = String.format("https://service.example/api/collect/%s/cancel/", sp.getString("userId", ""));
            // The body is sent with the Url.JSON media type.
            RequestBody requestBody = RequestBody.create(Url.JSON, list.toString());
            Request requestPost = new Request.Builder()
                    .header("Authorization", "Bearer " + sp.getString("token", null))
                    .url(path)
                    .post(requestBody)
                    .build();

            mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed unread and the status is not checked, so any response
                    // triggers a full reload.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread because it resets shared state and leads to
                            // adapter updates.
                            collections.clear();
                            page = 0;
                            initCollectionData();
                        }
                    });
                }
            });

        } else {
            Toast.makeText(this, "您未选择信息", Toast.LENGTH_SHORT).show();
        }

    }

    //初始化收藏数据
    private void initCollectionData() {
        // The offset goes into start and the batch size into limits; the first request is
        // start=0&limits=20.
        String path = String.format("https://service.example/api/collect/%s/?start=%d&limits=%d", sp.getString("userId", ""), page, limits);

        Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);
        Request request = requestBuilder
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        // Captures the offset this request was made with so the UI-thread callback can tell
        // whether a refresh has reset page since then.
        final int requestPage = page;
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                (MyCollectionActivity.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_noData.setVisibility(View.VISIBLE);
                        tv_noData.setText("加载失败，请点击重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status other than Constants.NET_SUCCESS shows the retry message in the
                // empty-state area.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // The body is read and parsed on OkHttp's worker thread; only the finished
                    // model is passed to the UI thread.
                    final CollectionModel collectionModel = gson.fromJson(response.body().string(), CollectionModel.class);
                    // A non-zero retCode is treated like a failed load and shows the retry
                    // message.
                    if (collectionModel.getRetCode() == 0) {
                        if (collectionModel.getCollections() != null && collectionModel.getCollections().size() > 0) {
                            (MyCollectionActivity.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A batch asked for before a refresh is dropped.
                                    if (requestPage != page) {
                                        return;
                                    }
                                    // page advances by the batch size, not by the number received,
                                    // so a batch of 7 still moves the offset from 20 to 40.
                                    page += limits;
                                    collections.addAll(collectionModel.getCollections());
                                    //更新数据之后刷新List
                                    ll_noData.setVisibility(View.GONE);
                                    mAdapter.updateDataChanged(collections);
                                }
                            });

                        } else {
                            (MyCollectionActivity.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //已有数据时提示没有更多，否则显示空状态
                                    if (page > 0) {
                                        Toast.makeText(MyCollectionActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // collections has already been cleared by the refresh or
                                        // the deletion, so passing it empties the adapter before
                                        // the "no collections" message shows.
                                        mAdapter.updateDataChanged(collections);
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("您还没有收藏");
                                    }
                                }
                            });
                        }
                    } else {
                        (MyCollectionActivity.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    }
                } else {
                    // The body is closed because this branch never reads it.
                    response.body().close();
                    (MyCollectionActivity.this).runOnUiThread(new Runnable() {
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

    @Override
    protected void initView() {
        ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        ll_bottom_layout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        // Starts with the GONE value of visible, so the bottom bar is hidden until it is set
        // elsewhere.
        ll_bottom_layout.setVisibility(visible);
        tv_checked_all = (TextView) findViewById(R.id.tv_checked_all);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        lv_collection = (PullToRefreshListView) findViewById(R.id.lv_collection);
        // BOTH enables pulling at the start, which triggers a refresh, and pulling at the end,
        // which loads more.
        lv_collection.setMode(PullToRefreshBase.Mode.BOTH);
        // The first proxy sets the labels of the top, pull-down indicator; the second sets those
        // of the bottom, pull-up indicator.
        ILoadingLayout startLabels = lv_collection.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新");

        ILoadingLayout endLabels = lv_collection.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载更多");

        // The inner ListView takes the long-click listener, while item clicks and refresh go
        // through the wrapper.
        mListView = lv_collection.getRefreshableView();
        mListView.setDividerHeight(10);
        mAdapter = new CollectionAdapter(MyCollectionActivity.this);
        // Set through the wrapper so the header row sits in front of the adapter's rows, which is
        // why positions are offset by one.
        lv_collection.setAdapter(mAdapter);
    }

}
