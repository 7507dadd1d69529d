/*
 * Shows one article's comments as a paged pull-to-refresh list and lets the user post a comment or
 * a reply through KeyMapDialog. initCommentData fetches the page that starts at offset page and
 * appends it to comments, which the adapter displays. refresh resets the offset and clears the
 * list, while loadMore advances the offset by limits. requestGeneration is captured per request so
 * that pages arriving after a refresh has cleared the list are dropped. A successful post triggers
 * a refresh, and the "write" extra opens the comment dialog as soon as the screen starts.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.ArticleCommentAdapter;
import com.galrobex.huobao.huobaoapplication.model.ArticleCommentModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.galrobex.huobao.huobaoapplication.view.KeyMapDialog;
import com.zhy.autolayout.AutoLayoutActivity;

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
 *  文章详情评论界面
 */
public class ArticleCommentActivity extends AutoLayoutActivity {


    private ImageView iv_back;
    private PullToRefreshListView lv_comments;
    private TextView tv_writeComment;
    private KeyMapDialog dialog;
    private ArticleCommentAdapter articleCommentAdapter;
    /**
     * Taken from the "write" intent extra; when true, the comment dialog opens during initView.
     */
    private boolean write;
    private String articleId;
    /**
     * Holds the start offset of the next request, not a page number: 0, then 20, 40 and so on.
     */
    private int page = 0;
    private int limits = 20;
    /**
     * Increased only by refresh; each response checks it against the value captured when its
     * request was sent.
     */
    private int requestGeneration = 0;
    private List<ArticleCommentModel.CommentsBean> comments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comment);
        //改变状态栏的颜色为主题色
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        write = getIntent().getBooleanExtra("write",false);
        articleId = getIntent().getStringExtra("articleId");
        initView();
        initCommentData();
        setListener();
    }

    private void initCommentData() {
        // Captured before the call so the UI-thread callback can tell whether a refresh happened
        // while this request was in flight.
        final int generation = requestGeneration;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // start is the offset in page and limits is the page size, so the first load asks for
        // start=0&limits=20.
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this)).url(String.format("https://api.example/api/article/comment/plain/%s?start=%s&limits=%s",articleId, page, limits));
        //可以省略，默认是GET请求
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            // A failed request changes nothing on screen; the pull spinner is still ended by the
            // delayed runnable in refresh or loadMore.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {

                    Gson gson=new Gson();
                    // Parsing happens on OkHttp's background thread, and the body string can be
                    // read only once.
                    final ArticleCommentModel articleCommentModel=gson.fromJson(response.body().string(),
                            ArticleCommentModel.class);

                    ArticleCommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A stale response would otherwise append old comments to a list that
                            // refresh has just cleared.
                            if (generation != requestGeneration) {
                                return;
                            }
                            // A non-zero retCode adds nothing, but the adapter is still handed the
                            // current list.
                            if (articleCommentModel.getRetCode()==0) {
                                comments.addAll(articleCommentModel.getComments());
                            }
                            articleCommentAdapter.updateData(comments);
                        }
                    });
                    }
                // Closed on every status; on success the body has already been read by then.
                response.close();
            }
        });

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The dialog is shown through the fragment manager, so it is not tied to the views located
        // after this point.
        if (write) {
            showAddCommentDialog("","",0);
        }
        tv_writeComment = (TextView) findViewById(R.id.tv_writeComment);
        lv_comments = (PullToRefreshListView) findViewById(R.id.plv_comments);
        // BOTH enables pull-down, which calls refresh, and pull-up, which calls loadMore, as wired
        // in setListener.
        lv_comments.setMode(PullToRefreshBase.Mode.BOTH);
        // 显示头部刷新视图
        ILoadingLayout startLabels = lv_comments
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

        // 显示底部刷新视图
        ILoadingLayout endLabels = lv_comments
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多");// 下来达到一定距离时，显示的提示
        articleCommentAdapter = new ArticleCommentAdapter(this);
        lv_comments.setAdapter(articleCommentAdapter);

    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Subtracting one maps the list position to an index in comments, skipping the
                // header row the pull-to-refresh list puts first. A reply passes the tapped
                // comment's id only when its commentId is non-empty; otherwise it passes 0.
                if (comments.get(position-1).getCommentId() != null && !"".equals(comments.get(position - 1).getCommentId())) {
                    showAddCommentDialog(comments.get(position-1).getFromUserNickName(),comments.get(position-1).getFromUid(),comments.get(position-1).getId());
                }else{
                    showAddCommentDialog(comments.get(position-1).getFromUserNickName(),comments.get(position-1).getFromUid(),0);
                }
            }
        });
        lv_comments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    refresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore();
                }
            });
        //写评论
        tv_writeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCommentDialog("","",0);
            }
        });


    }


    /**
     * An empty toUName starts a top-level comment, which sends an empty toUid whatever was passed.
     * Any other name opens a "回复name：" reply to toUid. The dialog field always holds the most
     * recently created dialog, which the post callbacks later close.
     */
    private void showAddCommentDialog(String toUName,final String toUid,final int commentId) {
        if ("".equals(toUName)) {
            dialog = new KeyMapDialog("请输入你的评论", new KeyMapDialog.SendBackListener() {
                @Override
                public void sendBack(String inputText) {
                    addArticleComment(inputText,"",commentId);

                }
            });
        }else{
            dialog= new KeyMapDialog("回复"+toUName+"：", new KeyMapDialog.SendBackListener() {
                @Override
                public void sendBack(String inputText) {

                    addArticleComment(inputText,toUid,commentId);
                }
            });
        }
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    /**
     * The posted JSON carries articleId, the logged-in user as fromUid, toUid, content and
     * commentID, where commentID is 0 for a top-level comment.
     */
    private void addArticleComment(String inputText,String toUid,final int commentID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId",articleId);
        jsonObject.addProperty("fromUid", YYUtils.getLoginUserId(this));
        jsonObject.addProperty("toUid",toUid);
        jsonObject.addProperty("content", inputText);
        jsonObject.addProperty("commentID", commentID);
        String jsonStr = jsonObject.toString();
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(Url.JSON, jsonStr);
        Request requestPost = new Request.Builder().header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this)).url("https://api.example/api/article/comment/add").post(requestBody).build();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showCommentFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // On success the progress indicator is hidden, the list is reloaded from offset 0
                // so the new comment shows, and the dialog is dismissed.
                if (response.code()==Constants.NET_SUCCESS) {
                    ArticleCommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideProgressDialog();
                            refresh();
                            Toast.makeText(ArticleCommentActivity.this,"发表成功",Toast.LENGTH_LONG).show();
                            dialog.dismiss();

                        }
                    });
                } else {
                    // Network failures and non-success codes share one path that hides the
                    // progress indicator but keeps the dialog open.
                    showCommentFailure();
                }
            }
        });


    }

    /**
     * Posts to the UI thread because it is called from OkHttp's background callbacks; the dialog
     * is not dismissed, so the user can send again.
     */
    private void showCommentFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.hideProgressDialog();
                Toast.makeText(ArticleCommentActivity.this,"提交失败请重试",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refresh() {
        page = 0;
        // Bumping the generation makes any page still in flight be ignored once it arrives.
        requestGeneration++;
        comments.clear();
        initCommentData();
        // The spinner is ended after 1000 ms whether or not the response has arrived.
        lv_comments.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (lv_comments.isRefreshing()) {
                    lv_comments.onRefreshComplete();
                }
            }
        }, 1000);

    }

    private void loadMore() {
        // The offset grows by the page size, for example 0 to 20 and then to 40. The generation is
        // left unchanged, so the new page is appended after the existing comments.
        page = page+limits;
        initCommentData();
        lv_comments.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (lv_comments.isRefreshing()) {
                    lv_comments.onRefreshComplete();

                }
            }
        }, 1000);

    }


}
