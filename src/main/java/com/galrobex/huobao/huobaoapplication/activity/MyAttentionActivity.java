/*
 * Shows the logged-in user's followed accounts as a pull-to-refresh list, loaded page by page from
 * a remote endpoint and updated on the UI thread. Pulling down or tapping the empty-state view
 * resets the offset and list, then fetches again. Pulling up fetches the next page at the current
 * offset. A long press asks for confirmation and posts an unfollow, which reloads from offset zero
 * on success. The list and the paging offset are shared by every network callback, and each
 * callback posts its UI changes back through runOnUiThread.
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
import com.galrobex.huobao.huobaoapplication.adapter.AttentionAdapter;
import com.galrobex.huobao.huobaoapplication.model.AttentionModel;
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

public class MyAttentionActivity extends YYBaseActivity{
    private PullToRefreshListView lv_attention;
    /**
     * Entries in the order the adapter shows them; pages are appended here and the whole list is
     * handed to the adapter. The click handlers index it with the list position minus 1, because
     * the pull-to-refresh list counts one row before the first entry.
     */
    private List<AttentionModel.AttentionsBean> attentionList=new ArrayList<>();
    private ImageView iv_back,iv_msgIcon,iv_msgDot,iv_noData;
    private TextView tv_checked_all,tv_delete,tv_noData;
    private LinearLayout ll_bottom_layout,ll_noData;
    /**
     * Applied to the bottom layout in initView, so with GONE that layout starts hidden.
     */
    private int visible=View.GONE;
    private boolean checked=false;
    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;
    private ListView mListView;
    private AttentionAdapter mAdapter;
    /**
     * Reused for each unfollow; holds zero-based indexes into attentionList, not raw list
     * positions.
     */
    private List<Integer> positionList=new ArrayList<>();
    /**
     * page is the start offset sent with the next request, and limits is the page size; each
     * non-empty page advances page by limits, so after two loaded pages page is 40.
     */
    private int page=0,limits=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SharedPreferences and the HTTP client are created before initAttentionData, which reads
        // the stored userId and token. initView runs before both the fetch and setListener because
        // they use the views and the adapter it builds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        setColor(this,getResources().getColor(R.color.popup_hide_word));
        sp=getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        initView();
        initAttentionData();
        setListener();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        // The message receiver registered in onCreate is removed before the base class tears down.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Redraws the message dot each time the screen returns to the foreground, but only for a
        // logged-in user.
        if(isLogged()){
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // A received IM message only shows the dot; it never hides it.
        if(iv_msgDot.getVisibility()==View.GONE){
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogged()){
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                }else{
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The long-press listener is attached to the inner ListView, while the tap and refresh
        // listeners are attached to the pull-to-refresh wrapper.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAttentionActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否取消关注该用户?");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positionList.clear();
                        // Converts the list position to an attentionList index, so the first entry
                        // (position 1) becomes index 0.
                        positionList.add(position-1);
                        unfollow(positionList);
                    }
                });
                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press so it does not also fire as a tap.
                return true;
            }
        });
        lv_attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到他人主页
                Intent intent = new Intent(MyAttentionActivity.this,HisHomePageREActivity.class);
                // The same minus-one shift as the long press selects the tapped entry's target
                // user id.
                intent.putExtra("userId",attentionList.get(position-1).getToUserId());
                startActivity(intent);
            }
        });
        lv_attention.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page at the current offset without clearing the list, so results
                // are appended. The delayed check closes the loading indicator after one second
                // whether or not the request has finished.
                initAttentionData();
                lv_attention.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lv_attention.isRefreshing()) {
                            lv_attention.onRefreshComplete();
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

    /**
     * Resets the offset and empties the list before fetching, so the first page replaces the old
     * rows instead of being appended. The adapter keeps the old rows until a response arrives,
     * because nothing calls it here. The one-second timer ends the pull-down spinner independently
     * of the network.
     */
    private void refreshList() {
        page=0;
        attentionList.clear();
        initAttentionData();
        lv_attention.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_attention.isRefreshing()) {
                    lv_attention.onRefreshComplete();
                }
            }
        }, 1000);
    }

    /**
     * Sends the selected target user ids as a JSON array of strings. List.toString joins the
     * quoted ids, so ids 7 and 9 become ["7", "9"]. The path uses the fromUserId of the first
     * selected entry. An empty selection sends nothing and shows a toast.
     */
    private void unfollow(List<Integer> positionList) {
        //重新拼接id
        if (positionList.size() != 0) {
            final List<String> list = new ArrayList<>();
            for(int i=0;i<positionList.size();i++){
                list.add("\"" + attentionList.get(positionList.get(i)).getToUserId() + "\"");
            }
            String path=String.format("https://huobao.example/api/attention/%s/cancel/",
                attentionList.get(positionList.get(0)).getFromUserId());
            RequestBody requestBody= RequestBody.create(Url.JSON,list.toString());
            Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path).post(requestBody).build();
            mOkHttpClient.newCall(requestPost)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyAttentionActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The status is read and the body closed on the callback thread, so the
                        // connection is released before switching to the UI thread.
                        final boolean success=response.isSuccessful();
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!success){
                                    Toast.makeText(MyAttentionActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // After a successful unfollow, the list is rebuilt from offset
                                // zero rather than removing the single row locally.
                                attentionList.clear();
                                page=0;
                                initAttentionData();
                            }
                        });
                    }
                });
        } else {
            Toast.makeText(this, "您未选择信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Issues a GET for limits entries starting at page, authorised with the stored token. The
     * userId falls back to an empty string when none is saved. Failures of any kind show the
     * empty-state view with a retry message, and tapping that view calls refreshList.
     */
    private void initAttentionData() {
        //获取关注数据 get方式
        String path=String.format("https://huobao.example/api/attention/%s/?start=%d&limits=%d",
            sp.getString("userId",""),page,limits);
        Request.Builder requestBuilder = new Request.Builder()
            .url(path);
        requestBuilder.method("GET",null);
        Request request = requestBuilder
            .header("Authorization", "Bearer " + sp.getString("token", null))
            .build();
        Call mcall= mOkHttpClient.newCall(request);
        // Captures the offset this request was sent with. The UI-thread handler drops the result
        // if page has changed since. For example, a pull-up at start=20 that returns after a
        // pull-down has reset page to 0 is ignored.
        final int start=page;
        mcall.enqueue(new Callback() {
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
                if(response.code()==Constants.NET_SUCCESS){
                    Gson gson=new Gson();
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close.
                    final AttentionModel attentionModel=gson.fromJson(response.body().string(),AttentionModel.class);
                    if(attentionModel.getRetCode()==0){
                        // A non-empty page is appended, hides the empty state and advances the
                        // offset. For example, 20 entries at start=0 move page to 20.
                        if(attentionModel.getAttentions()!=null&&attentionModel.getAttentions().size()>0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(start!=page){
                                        return;
                                    }
                                    attentionList.addAll(attentionModel.getAttentions());
                                    ll_noData.setVisibility(View.GONE);
                                    page=page+limits;
                                    mAdapter.updateDataChanged(attentionList);
                                }
                            });
                        }else {
                            // An empty result at offset zero means there are no follows at all.
                            // Passing the now-empty list to the adapter clears rows left from
                            // before a refresh or an unfollow. At a later offset it only means the
                            // end was reached, so the offset stays put.
                            if(page==0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_noData.setVisibility(View.VISIBLE);
                                        tv_noData.setText("您还没有关注的人");
                                        mAdapter.updateDataChanged(attentionList);
                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyAttentionActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }else {
                        // A non-zero retCode in an HTTP-success response is handled like a network
                        // failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_noData.setVisibility(View.VISIBLE);
                                tv_noData.setText("加载失败，请点击重新加载");
                            }
                        });
                    }
                }else {
                    // This path never reads the body, so it is closed explicitly to release the
                    // connection.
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

    @Override
    protected void initView() {
        ll_noData=(LinearLayout) findViewById(R.id.ll_noData);
        iv_noData=(ImageView) findViewById(R.id.iv_noData);
        tv_noData=(TextView) findViewById(R.id.tv_noData);
        iv_msgIcon=(ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot=(ImageView) findViewById(R.id.iv_msgDot);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        ll_bottom_layout=(LinearLayout) findViewById(R.id.ll_bottom_layout);
        ll_bottom_layout.setVisibility(visible);
        tv_checked_all=(TextView) findViewById(R.id.tv_checked_all);
        tv_delete=(TextView) findViewById(R.id.tv_delete);
        lv_attention=(PullToRefreshListView) findViewById(R.id.lv_attention);
        // BOTH enables pull-down (refresh) and pull-up (load more). The two label proxies below
        // configure the top and bottom loading layouts separately.
        lv_attention.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_attention.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels=lv_attention.getLoadingLayoutProxy(false,true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        // 设置 ListView
        mListView=lv_attention.getRefreshableView();
        // The adapter is set on the wrapper, and mListView is kept for listeners that the wrapper
        // does not forward, such as long press.
        mListView.setDividerHeight(10);
        mAdapter=new AttentionAdapter(this);
        lv_attention.setAdapter(mAdapter);
    }
}
