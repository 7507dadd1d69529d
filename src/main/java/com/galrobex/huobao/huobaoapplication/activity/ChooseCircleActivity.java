/*
 * Shows a pull-to-refresh list of every circle and lets the user post a set of circle ids to the
 * server as their chosen circles. On create it reads the user id and token from the "loginUser"
 * preferences and starts two asynchronous GETs. One request collects the ids of the circles the
 * user has already joined into circleIdList, which is the same list handed to the adapter. The
 * other request fills allCircleModels. Both callbacks pass allCircleModels to the adapter on the
 * UI thread, so the list is redrawn whichever response lands last. Saving posts circleIdList only
 * when a stored selection count is nonzero; on success it opens the home screen and finishes. An
 * IM message receiver is registered in onCreate and removed in onDestroy so the red dot can appear
 * while this screen is open.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.ChooseCircleListAdapter;
import com.galrobex.huobao.huobaoapplication.model.AllCircleModel;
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

public class ChooseCircleActivity extends YYBaseActivity {

    private ImageView iv_back;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ImageView iv_msgIcon;
    private TextView tv_save_circle;
    private OkHttpClient mOkHttpClient;
    /**
     * Filled only by getUserJoinedCircle and given to the adapter at construction; its toString()
     * becomes the POST body when saving.
     */
    private List<Integer> circleIdList;
    /**
     * Reread from the "choosedCircleCount" preferences on every save tap; zero blocks the request.
     */
    private int choosedCircleNumber = 0;
    private SharedPreferences sp;
    private String userId;
    /**
     * The list the adapter draws; a pull-down clears it, and each successful all-circles response
     * replaces its contents on the UI thread.
     */
    private List<AllCircleModel.Circles> allCircleModels;
    private ImageView iv_msgDot;
    private ChooseCircleListAdapter chooseCircleListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_circle);
        setColor(this,getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser",MODE_PRIVATE);
        userId=sp.getString("userId","");
        allCircleModels = new ArrayList<>();
        mOkHttpClient = new OkHttpClient();
        // Order matters: setListener and initData both use views that initView looks up, so
        // initView must run first.
        initView();
        setListener();
        initData();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // The unread dot is only restored for a logged-in user.
        if(isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only a GONE dot is switched on; any other visibility is left alone.
        if(iv_msgDot.getVisibility()== View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        tv_save_circle = (TextView) findViewById(R.id.tv_save_circle);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Only pull-from-start is enabled, so onPullUpToRefresh below is never triggered and stays
        // empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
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
                if(isLogged()) {
                    startActivity(new Intent(getApplicationContext(),IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(),YYLoginActivity.class));
                }
            }
        });
        tv_save_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChoosedCircles();
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old entries are dropped at once; getAllCircleData replaces them when the
                // new list arrives.
                allCircleModels.clear();
                getAllCircleData();
                // The spinner is closed after 1000 ms whether or not the request has returned; the
                // isRefreshing check skips the call if the refresh already ended.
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

            }
        });

    }
    private void initData() {
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        circleIdList = new ArrayList<>();
        // Both requests start before the adapter exists. This works because their results are
        // posted to the UI thread, which is busy running onCreate, so chooseCircleListAdapter is
        // assigned before any callback body runs.
        getUserJoinedCircle();
        chooseCircleListAdapter = new ChooseCircleListAdapter(this,circleIdList);
        getAllCircleData();


        mPullToRefreshListView.setAdapter(chooseCircleListAdapter);
    }

    /**
     * Loads every circle with the stored bearer token. On HTTP 200 with retCode 0 it replaces the
     * contents of allCircleModels on the UI thread, then hands the list to the adapter there.
     */
    private void getAllCircleData() {
        // String.format with no arguments returns the URL unchanged.
        Request.Builder requestBuilder = new Request.Builder().url(String.format("https://backend.example/api/circle/all"));
        requestBuilder.method("GET",null);

        Request request = requestBuilder.header("Authorization","Bearer "+ sp.getString("token",null)).build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChooseCircleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Compares the HTTP status only; a success status with a nonzero retCode updates
                // nothing and shows no message.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    AllCircleModel allCircleModel= gson.fromJson(response.body().string(),AllCircleModel.class);
                    if(allCircleModel.getRetCode()==0) {
                        final List<AllCircleModel.Circles> circles = allCircleModel.getCircles();
                        // A null or empty circle list leaves allCircleModels unchanged (already
                        // emptied by a pull-down) and shows a "no more data" toast.
                        if(circles!=null && circles.size()!=0) {
                            ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allCircleModels.clear();
                                    allCircleModels.addAll(circles);
                                }
                            });
                        } else {
                            if (ChooseCircleActivity.this != null) {
                                ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChooseCircleActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }                        }
                        // Posted after the fill runnable from the same background thread, so the
                        // UI queue runs the clear-and-add before updateData sees the list.
                        if (ChooseCircleActivity.this != null) {
                            ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chooseCircleListAdapter.updateData(allCircleModels);
                                }
                            });
                        }
                    }

                } else {
                    // The success path consumes the body through string(), so only this branch
                    // closes the response explicitly.
                    response.close();
                    ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChooseCircleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }


        });

    }


    /**
     * Fetches the circles this user has joined and adds each circle's id to circleIdList on the
     * UI thread, then refreshes the adapter.
     */
    private void getUserJoinedCircle() {
        // The user id fills the path; for example, userId "42" gives ".../circle/42/".
        Request.Builder requestBuilder = new Request.Builder().url(String.format("https://backend.example/api/circle/%s/",userId));
        requestBuilder.method("GET",null);

        Request request = requestBuilder.header("Authorization","Bearer "+ sp.getString("token",null)).build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {

            // A network failure is ignored, so circleIdList stays empty and no message is shown.
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    AllCircleModel allCircleModel= gson.fromJson(response.body().string(),AllCircleModel.class);
                    if(allCircleModel.getRetCode()==0) {
                        final List<AllCircleModel.Circles> circles = allCircleModel.getCircles();
                        if(circles!=null && circles.size()!=0) {
                            ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each entry contributes the id of its nested circle object,
                                    // appended in response order.
                                    for (int i = 0; i < circles.size(); i++) {
                                        circleIdList.add(circles.get(i).getCircle().getId());
                                    }
                                    // allCircleModels may still be empty here if the all-circles
                                    // response has not arrived; that callback redraws the list
                                    // again when it does.
                                    chooseCircleListAdapter.updateData(allCircleModels);
                                }
                            });

                        } else {
                            if (ChooseCircleActivity.this != null) {
                                ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChooseCircleActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                } else {
                    response.close();
                    ChooseCircleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChooseCircleActivity.this, "获取数据失败(2)", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }


        });
    }
    private void sendChoosedCircles() {
        // The count defaults to 0 when nothing is stored, which leads to the "choose a circle"
        // toast below.
        SharedPreferences choosedCircleCount = getSharedPreferences("choosedCircleCount", MODE_PRIVATE);
        choosedCircleNumber = choosedCircleCount.getInt("choosedCircleNumber", 0);
        if(choosedCircleNumber!=0) {
            // This local shadows the field but reads the same "loginUser" file, so it refreshes
            // userId from storage before the URL is built.
            SharedPreferences sp = getSharedPreferences("loginUser",MODE_PRIVATE);
            userId = sp.getString("userId","");
            // The body is ArrayList.toString(); for example, ids 3 and 7 produce "[3, 7]", which
            // is sent with the Url.JSON media type.
            RequestBody requestBody = RequestBody.create(Url.JSON, circleIdList.toString());
            Request request = new Request.Builder()
                    .header("Authorization","Bearer "+ sp.getString("token",null))
                    .url(String.format("https://backend.example/api/circle/%s/join/",userId))
                    .post(requestBody)
                    .build();
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChooseCircleActivity.this,"保存失败，正在解决中",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only the status code is used afterwards, so the body is closed straight
                    // away; code() is still readable after close.
                    response.close();
                    if(response.code()==Constants.NET_SUCCESS) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChooseCircleActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                                // Moving to the home screen and finishing means the back button
                                // does not return to this chooser.
                                Intent intent = new Intent(ChooseCircleActivity.this, YYHomeMainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChooseCircleActivity.this,"保存失败，正在解决中",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            });


        } else {
            // This runs inside onClick on the UI thread, so the toast needs no runOnUiThread.
            Toast.makeText(this,"请选择您关注的圈子",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }
}
