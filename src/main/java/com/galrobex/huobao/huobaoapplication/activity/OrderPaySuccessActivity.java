/*
 * Shows a payment confirmation with the payment label and total from the launching intent, plus a
 * paged list of the user's still-valid demands that can be taken down. Pages of limits items are
 * fetched from the shop server starting at needStart, appended to needTotalData and pushed to the
 * adapter. Scrolling to the end and stopping loads the next page. The adapter shares arrDemandId,
 * whose contents are posted to the invalid-demand endpoint when the take-down button is pressed.
 * Navigation buttons and the back key lead home or to the buyer order list, and an IM receiver
 * lights the message dot between onCreate and onDestroy.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyDemandSoldOutAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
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

public class OrderPaySuccessActivity extends YYBaseActivity {
    private TextView tv_way;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;

    private TextView tv_check_order;
    private String payType;
    private String total;
    private TextView tv_back_home;
    private TextView tv_money;
    private TextView tv_skip;
    private ListView mListView;
    private OkHttpClient mOkHttpClient;
    private String userId;
    private SharedPreferences sp;
    private TextView tv_solve_need;
    private LinearLayout ll_btn;

    private MyDemandSoldOutAdapter mAdapter;
    private TextView tv_sold_out;

    /**
     * Page size, sent as the limits query parameter and used as the step by which needStart
     * advances.
     */
    private int limits = 10;
    /**
     * Offset of the most recently requested page; it starts at 0 and moves in steps of limits.
     */
    private int needStart = 0;
    /**
     * Set by onScroll when the last row is on screen and read when scrolling stops.
     */
    private boolean needIsLastItem;
    /**
     * Every demand row loaded so far, in page order; each new page is appended and the whole list
     * is passed to the adapter.
     */
    private List<MyDemandNewModel.ListDemandBean> needTotalData = new ArrayList<>();

    /**
     * Shared with MyDemandSoldOutAdapter from initView on; its toString form is the body of the
     * take-down request.
     */
    private List<String> arrDemandId;
    /**
     * Read from the "soldOutCount" preferences on each take-down press; a value of zero blocks the
     * request.
     */
    private int soldOutNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
        YYBaseActivity.setColor(OrderPaySuccessActivity.this,getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);

        // The client is built before getNeedData, which uses it for the first page, and is reused
        // for every later request on this screen.
        mOkHttpClient = new OkHttpClient();
        Intent intent = getIntent();
        payType = intent.getStringExtra("payType");
        total = intent.getStringExtra("total");
        initView();
        setListener();
        // The first page is requested after initView because its callback writes to the adapter
        // and the views.
        getNeedData(needStart);
        // 注册广播接收器，接收IM消息
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // On each resume, a logged-in user gets the red dot refreshed through YYUtils.showRedDot.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // An IM broadcast only makes the dot visible; nothing on this screen hides it again.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // 解除消息机制
        removeMsgNoticeReceiver();
        // The receiver added in onCreate is removed before the base class tears down.
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        // Logged-in users open the message list, and everyone else is sent to the login screen.
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消息点击
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        tv_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderPaySuccessActivity.this,YYHomeMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Opens IAmBuyerActivity with FLAG_ACTIVITY_CLEAR_TOP and position 2, where cancel on the
        // pay screen passes position 1.
        tv_check_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderPaySuccessActivity.this,IAmBuyerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("position",2);
                startActivity(intent);
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button only dismisses the dialog, leaving the user here to pick
                // demands; the negative button goes home with FLAG_ACTIVITY_CLEAR_TOP.
                new AlertDialog.Builder(OrderPaySuccessActivity.this)
                        .setMessage("未下架的需求继续在求助页面做展示，会有服务者持续跟您联系并解决您的需求。")
                        .setPositiveButton("下架需求", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(OrderPaySuccessActivity.this,YYHomeMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }).show();
            }
        });
        tv_sold_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences soldOutCount = getSharedPreferences("soldOutCount",MODE_PRIVATE);
                // A stored count of zero, or no stored value, shows a prompt instead of sending
                // the request.
                soldOutNumber = soldOutCount.getInt("soldOutNumber",0);
                if (soldOutNumber != 0) {
                    SharedPreferences sp = getSharedPreferences("loginUser",MODE_PRIVATE);
                    userId = sp.getString("userId","");
                    // The body is List.toString of arrDemandId, so ids "12" and "34" are sent as
                    // [12, 34] with the JSON media type from Url.JSON.
                    RequestBody body = RequestBody.create(Url.JSON, arrDemandId.toString());
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer " + sp.getString("token", null))
                            .url(String.format("https://shop.example/api/user/%s/invalid/demand/", userId))
                            .post(body)
                            .build();
                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OrderPaySuccessActivity.this,"下架失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Closing first is harmless because only the status code, which is
                            // parsed before the body, is read afterwards.
                            response.close();
                            // On success the user is sent home with FLAG_ACTIVITY_CLEAR_TOP; on
                            // failure a toast appears and the screen stays.
                            if (response.code() == Constants.NET_SUCCESS) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OrderPaySuccessActivity.this,"下架成功",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(OrderPaySuccessActivity.this,YYHomeMainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OrderPaySuccessActivity.this,"下架失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(OrderPaySuccessActivity.this,"请选择您要下架的需求",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when the list comes to rest with its final row visible;
                // for example, with 10 rows loaded, a stop showing row 9 raises needStart from 0
                // to 10 and requests start=10.
                if (needIsLastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        needStart += limits;
                        getNeedData(needStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True whenever the visible range reaches the end of the list, including when
                // every row fits on screen.
                needIsLastItem = firstVisibleItem+visibleItemCount >= totalItemCount;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key does not call super, so this activity is not finished by it; the home
        // screen is started with FLAG_ACTIVITY_CLEAR_TOP instead.
        Intent intent = new Intent(this,YYHomeMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        tv_way = (TextView) findViewById(R.id.tv_way);
        tv_way.setText(payType);

        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);

        tv_check_order = (TextView) findViewById(R.id.tv_check_order);
        tv_back_home = (TextView) findViewById(R.id.tv_back_home);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // Prefixes the yuan sign, so a total of "58.00" shows as "￥58.00".
        tv_money.setText("￥" + total);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_sold_out = (TextView) findViewById(R.id.tv_sold_out);

        mListView = (ListView) findViewById(R.id.lv_my_need);
        tv_solve_need = (TextView) findViewById(R.id.tv_solve_need);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);

        // The id list is created before the adapter that receives it, and it must exist before any
        // take-down press reads it.
        arrDemandId = new ArrayList<String>();
        mAdapter = new MyDemandSoldOutAdapter(this,arrDemandId);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The parameter shadows the field of the same name; the callback compares the two to tell
     * whether this request is still the latest page.
     */
    private void getNeedData(final int needStart) {
        // For example, needStart 10 with the page size of 10 builds a query ending in
        // start=10&limits=10 for the stored user id.
        String path = String.format("https://shop.example/api/user/%s/demands/valid/?start=%d&limits=%d", sp.getString("userId", ""), needStart, limits);
        Request.Builder requestBuilder = new Request.Builder()
                .url(path);
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The next stop at the end of the list requests the failed page again.
                        if (OrderPaySuccessActivity.this.needStart == needStart) {
                            OrderPaySuccessActivity.this.needStart -= limits;
                        }
                        Toast.makeText(OrderPaySuccessActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final MyDemandNewModel myDemandNewModel = gson.fromJson(response.body().string(), MyDemandNewModel.class);
                    // A non-empty page is appended on the UI thread, and the adapter then receives
                    // the whole accumulated list.
                    if (myDemandNewModel.getListDemand().size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                needTotalData.addAll(myDemandNewModel.getListDemand());
                                mAdapter.updateDataChanged(needTotalData);
                            }
                        });
                    } else if (needTotalData.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_solve_need.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                ll_btn.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // The response is closed on every path, after its body has been read when the
                // status was a success.
                response.close();
            }
        });
    }
}
