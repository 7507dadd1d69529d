/*
 * Lists the logged-in user's articles as a paged pull-to-refresh list fetched by GET with a start
 * offset and a count. Pull-up advances page before requesting, and a failed request rolls it back
 * if nothing has changed since. Pull-down and a successful delete both go through refresh, which
 * increments requestGeneration so that late non-empty pages from before the reset are ignored. A
 * long press asks for confirmation and then deletes the article. A tap opens the article for
 * re-editing.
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.MyArticleAdapter;
import com.galrobex.huobao.huobaoapplication.model.ArticleListDataModel;
import com.galrobex.huobao.huobaoapplication.model.SimpleResultModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyArticleActivity extends YYBaseActivity {
    private ImageView iv_msgIcon;
    private ImageView iv_back;
    private ImageView iv_msgDot;
    private PullToRefreshListView lv_article;
    private ListView mListView;
    private OkHttpClient mOkHttpClient;
    private MyArticleAdapter mAdapter;
    /**
     * Start offset of the latest requested page. Pull-up raises it before the request is sent, and
     * onFailure can lower it again.
     */
    private int page = 0;
    private int limits = 20;
    /**
     * Incremented only by refresh. Each request captures it, and a non-empty reply is appended
     * only if the value is unchanged.
     */
    private int requestGeneration = 0;
    /**
     * Rows gathered across pages since the last refresh. Item taps and long presses index into
     * this list.
     */
    private List<ArticleListDataModel.ArticlesBean> articles = new ArrayList<>();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        //设置状态栏颜色
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // The single client used for list requests. DeleteArticle builds its own.
        mOkHttpClient = new OkHttpClient();
        initView();
        initArticleData(page);
        setListener();
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    /**
     * The page parameter hides the field. Callbacks compare this captured value with
     * MyArticleActivity.this.page to see whether a later pull-up has moved the offset.
     */
    private void initArticleData(final int page) {
        final int generation = requestGeneration;
        // Here limits is a count, not an end offset. With page 20 the query is start=20&limits=20,
        // with the user id from the login preferences in the path.
        String path = String.format("https://service.example/api/article/%s/articles?start=%s&limits=%s",sp.getString("userId",""), page, limits);
        Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.header("Authorization","Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back only when no refresh or later pull-up has happened and the
                        // offset is past the first page. A failed request at 20 returns page to 0,
                        // but not if a second pull-up already set it to 40.
                        if (generation == requestGeneration && MyArticleActivity.this.page == page && page > 0) {
                            MyArticleActivity.this.page -= limits;
                        }
                        // The toast shows on every failure, even when no rollback happens.
                        Toast.makeText(MyArticleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status, or a success whose retCode is not 0, changes nothing in
                // the list or on screen.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final ArticleListDataModel articleListDataModel = gson.fromJson(response.body().string(), ArticleListDataModel.class);
                    if (articleListDataModel.getRetCode() == 0) {
                        if (articleListDataModel.getArticles().size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Discards a page requested before the latest refresh, so it
                                    // is not appended to the freshly cleared list.
                                    if (generation != requestGeneration) {
                                        return;
                                    }
                                    articles.addAll(articleListDataModel.getArticles());
                                    mAdapter.updateDataChanged(articles);
                                }
                            });
                        } else {
                            // No rows came back. The adapter is still updated so a list emptied by
                            // refresh is shown as empty, and page is not rolled back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.updateDataChanged(articles);
                                    Toast.makeText(MyArticleActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // An incoming message only reveals the red dot.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_article = (PullToRefreshListView) findViewById(R.id.lv_article);
        lv_article.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels
                = lv_article.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels
                = lv_article.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 上拉达到一定距离时，显示的提示
        mListView = lv_article.getRefreshableView();
        // Gap between article rows, in pixels.
        mListView.setDividerHeight(10);
        mAdapter = new MyArticleAdapter(MyArticleActivity.this);
        lv_article.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Attached to the inner ListView. Returning true consumes the long press so the item click
        // does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyArticleActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否删除该文章");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position is one past the list index, so position 1 deletes element 0.
                        // The article id is read when the user confirms.
                        DeleteArticle(articles.get(position - 1).getArticle().getArticleId());
                    }
                });
                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                return true;
            }
        });
        lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyArticleActivity.this, ReeditArticleActivity.class);
                // Only the article id is passed, so the edit screen works from the id.
                intent.putExtra("articleId", articles.get(position - 1).getArticle().getArticleId());
                startActivity(intent);
            }
        });

        lv_article.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset moves before the request. With page 20 this asks for start=40, and a
                // failure may restore 20.
                page += limits;
                initArticleData(page);
                // The spinner is stopped after 1000 ms regardless of the response.
                lv_article.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束刷新动作
                        if (lv_article.isRefreshing()) {
                            lv_article.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });

    }

    /**
     * The order matters: the generation increments before the list is cleared and the first page
     * is requested, so replies already in flight are ignored and only the new first page is
     * appended.
     */
    private void refresh() {
        page = 0;
        requestGeneration++;
        articles.clear();
        initArticleData(page);
        lv_article.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 结束下拉刷新动作
                if (lv_article.isRefreshing()) {
                    lv_article.onRefreshComplete();
                }
            }
        }, 1000);
    }

    /**
     * POSTs an empty form to a path built from the user id and article id. The token and user id
     * come from YYUtils rather than the preferences field.
     */
    private void DeleteArticle(String articleId) {
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();
        Request requestPost = new Request.Builder()
                .header("Authorization","Bearer " + YYUtils.getLoginUserToken(this.getApplicationContext()))
                .url(String.format("https://service.example/api/article/%s/delete/%s",YYUtils.getLoginUserId(this.getApplicationContext()),articleId))
                .post(requestBodyPost)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyArticleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    final SimpleResultModel simpleResultModel = gson.fromJson(response.body().string(), SimpleResultModel.class);
                    // retCode 0 means the article was deleted. The list is reloaded from the start
                    // so the deleted row disappears.
                    if(simpleResultModel.getRetCode() == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyArticleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                refresh();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's non-zero retCode is shown in the toast.
                                Toast.makeText(MyArticleActivity.this, "删除失败，请稍后重试："+simpleResultModel.getRetCode(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // The status is copied before closing the response, because the toast runnable
                    // runs later on the UI thread.
                    final int code = response.code();
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyArticleActivity.this, "删除失败，请稍后重试："+code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
