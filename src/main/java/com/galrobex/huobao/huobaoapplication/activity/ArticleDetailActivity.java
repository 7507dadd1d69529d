/*
 * Shows one article in a WebView, with a bottom bar to write or read comments, like or unlike,
 * report and share it. onCreate takes the article id, title and author from the launching Intent,
 * then builds the views and wires the listeners. onResume fetches the comment count, favour count
 * and favoured flag again each time the screen comes back. Every network call runs on OkHttp's
 * background thread, writes the shared fields commentsCount, favorCount and favored, and then
 * posts to the UI thread to call updateArticleBaseInfo, the only method that pushes those fields
 * into the views. The like button reads favored to choose between the favor and not_favor
 * endpoints.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ArticleBaseInfoModel;
import com.galrobex.huobao.huobaoapplication.model.LikeArticleInfoModel;
import com.galrobex.huobao.huobaoapplication.model.ReportModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ArticleDetailActivity extends AutoLayoutActivity {

    private ImageView iv_back;

    private TextView tv_writeComment;

    private TextView tv_commentCount;
    private TextView tv_likeCount;

    private ImageView iv_showComment;

    private ImageView iv_like;
    private ImageView iv_report;
    private ImageView iv_share;
    private WebView webView;

    /**
     * Taken from the "article_id" extra and placed in every request path and in the page URL. If
     * the extra is absent, String.format writes the literal text "null" into those URLs.
     */
    private String article_id;
    private String article_title;
    private String author_name;

    /**
     * These three are copied from server replies. They are written on OkHttp threads and read on
     * the UI thread in updateArticleBaseInfo, and they stay at 0, 0 and false until the first
     * successful query.
     */
    private int commentsCount = 0;
    private int favorCount = 0;
    /**
     * Decides which request a tap on the like button sends, so it must match the server's view for
     * the toggle to go the right way.
     */
    private boolean favored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        Intent intent = getIntent();
        article_id = intent.getStringExtra("article_id");
        article_title = intent.getStringExtra("article_title");
        author_name = intent.getStringExtra("author_name");

        // initView must run before setListener, because setListener calls methods on the views
        // that initView looks up; in the other order every view field would still be null.
        // initView also starts the page load.
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again on every return to this screen, for example after
        // ArticleCommentActivity closes, so the counts pick up comments added there.
        getArticleBaseInfo();

        super.onResume();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleDetailActivity.this.finish();
            }
        });

        tv_writeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment screen reads the id under the key "articleId", which differs from
                // the "article_id" key this screen reads. The "write" flag is true here and false
                // for the show-comments button below.
                Intent intent = new Intent(ArticleDetailActivity.this, ArticleCommentActivity.class);
                intent.putExtra("write", true);
                intent.putExtra("articleId", article_id);
                startActivity(intent);
            }
        });

        iv_showComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleDetailActivity.this, ArticleCommentActivity.class);
                intent.putExtra("write", false);
                intent.putExtra("articleId", article_id);
                startActivity(intent);
            }
        });

        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If favored is true the tap sends not_favor, otherwise favor. The flag only
                // changes when the server replies, so a second tap before that reply sends the
                // same request again.
                if (favored) {
                    dislikeArticle();
                } else {
                    likeArticle();
                }
            }
        });

        iv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportArticle();
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });

    }

    /**
     * Sends an empty-form POST with the user id and article id in the path and the bearer token in
     * the header. A retCode of 0 shows a success toast, -200 shows the server's message, and any
     * other code shows nothing.
     */
    private void reportArticle() {
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url(String.format("https://news.site.example/api/article/%s/report/%s", YYUtils.getLoginUserId(getApplicationContext()), article_id))
                .post(requestBodyPost)
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it, which is why only the
                    // non-success branch closes the response explicitly. The model is final so the
                    // Runnable below can capture it.
                    final ReportModel reportModel = gson.fromJson(response.body().string(), ReportModel.class);
                    if (reportModel.getRetCode() == 0) {
                        // onResponse runs on OkHttp's worker thread, and a Toast has to be created
                        // on the UI thread.
                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (reportModel.getRetCode() == -200) {
                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, reportModel.getRetMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links tapped inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.requestFocusFromTouch();


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true); // 设置出现缩放工具
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().supportMultipleWindows();
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setLoadsImagesAutomatically(true);

        // Extra headers passed to loadUrl go with this top-level page request, so the page is
        // fetched as the logged-in user.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()));


        webView.loadUrl(String.format("https://news.site.example/article/show_article.html?article_id=%s", article_id), extraHeaders);

        tv_writeComment = (TextView) findViewById(R.id.tv_writeComment);
        tv_commentCount = (TextView) findViewById(R.id.tv_commentCount);
        tv_likeCount = (TextView) findViewById(R.id.tv_likeCount);

        iv_showComment = (ImageView) findViewById(R.id.iv_showComment);

        iv_like = (ImageView) findViewById(R.id.iv_like);
        iv_report = (ImageView) findViewById(R.id.iv_report);
        iv_share = (ImageView) findViewById(R.id.iv_share);

    }

    @Override
    protected void onDestroy() {
        clearWebViewResource();
        super.onDestroy();
    }

    /**
     * The WebView is detached from its parent before destroy(), because a WebView should be out of
     * the view hierarchy when it is destroyed. Setting the field to null makes a second call do
     * nothing.
     */
    private void clearWebViewResource(){
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Queries the article's comment count, favour count and favoured flag with a GET that carries
     * the bearer token. The UI changes only when the HTTP code equals Constants.NET_SUCCESS and
     * retCode is 0. A transport failure leaves the counts and icon as they were.
     */
    private void getArticleBaseInfo() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url(String.format("https://news.site.example/api/article/query/%s", article_id));

        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    ArticleBaseInfoModel articleBaseInfoModel = gson.fromJson(response.body().string(), ArticleBaseInfoModel.class);
                    if (articleBaseInfoModel.getRetCode() == 0) {

                        // The fields are assigned on the worker thread before the Runnable is
                        // posted, and the Runnable reads them when it runs on the UI thread.
                        ArticleDetailActivity.this.commentsCount = articleBaseInfoModel.getCommentsCount();
                        ArticleDetailActivity.this.favorCount = articleBaseInfoModel.getFavorCount();
                        ArticleDetailActivity.this.favored = articleBaseInfoModel.isFavored();

                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateArticleBaseInfo();
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Must run on the UI thread. For example, favorCount 12, commentsCount 3 and favored true give
     * the texts "12" and "3" and the filled heart_icon_h image, while favored false shows
     * heart_icon_nor.
     */
    private void updateArticleBaseInfo() {
        tv_likeCount.setText(String.valueOf(favorCount));
        tv_commentCount.setText(String.valueOf(commentsCount));
        if (favored) {
            iv_like.setImageResource(R.mipmap.heart_icon_h);
        } else {
            iv_like.setImageResource(R.mipmap.heart_icon_nor);
        }
    }

    /**
     * POSTs an empty form to the favor endpoint. On retCode 0 it takes the new count and flag from
     * the reply instead of adding one locally; for example, count 4 with a reply of 5 and favored
     * true shows 5 and the filled heart. Any other retCode shows the server's message.
     */
    private void likeArticle() {
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url(String.format("https://news.site.example/api/article/%s/favor/%s", YYUtils.getLoginUserId(getApplicationContext()), article_id))
                .post(requestBodyPost)
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final LikeArticleInfoModel likeArticleInfoModel = gson.fromJson(response.body().string(), LikeArticleInfoModel.class);
                    if (likeArticleInfoModel.getRetCode() == 0) {
                        // Both values come from the reply, so the local state follows whatever the
                        // server settled on, even if it did not change.
                        ArticleDetailActivity.this.favorCount = likeArticleInfoModel.getCountOfFavor();
                        ArticleDetailActivity.this.favored = likeArticleInfoModel.isFavored();

                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArticleDetailActivity.this.updateArticleBaseInfo();
                            }
                        });
                    } else {
                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, likeArticleInfoModel.getRetMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Mirrors likeArticle on the not_favor endpoint and reads the same reply model, so a reply of
     * 4 and favored false shows 4 and the empty heart.
     */
    private void dislikeArticle() {
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url(String.format("https://news.site.example/api/article/%s/not_favor/%s", YYUtils.getLoginUserId(getApplicationContext()), article_id))
                .post(requestBodyPost)
                .build();

        // Each action builds its own OkHttpClient rather than sharing one across calls.
        OkHttpClient client = new OkHttpClient();
        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final LikeArticleInfoModel likeArticleInfoModel = gson.fromJson(response.body().string(), LikeArticleInfoModel.class);
                    if (likeArticleInfoModel.getRetCode() == 0) {
                        // Written before posting the UI update, in the same order as in
                        // likeArticle, so updateArticleBaseInfo sees both new values.
                        ArticleDetailActivity.this.favorCount = likeArticleInfoModel.getCountOfFavor();
                        ArticleDetailActivity.this.favored = likeArticleInfoModel.isFavored();

                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateArticleBaseInfo();
                            }
                        });
                    } else {
                        ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ArticleDetailActivity.this, likeArticleInfoModel.getRetMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void showShare() {
        // The SDK is initialised on every share before the OnekeyShare dialog is built.
        ShareSDK.initSDK(this);
        // The same article page URL is used as the title link, the shared URL and the site URL,
        // and it is also appended to the text after the title and author.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(article_title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(String.format("http://news.site.example/article/show_article.html?article_id=%s", article_id));
        // text是分享文本
        oks.setText("《" + article_title + "》作者:" + author_name
                + String.format("http://news.site.example/article/show_article.html?article_id=%s", article_id)
                + "（手机上的“活宝儿”，用知识为自己赚钱，用技能帮助别人，用兴趣交到朋友！下载活宝儿app https://www.site.example/ ）");
        // A fixed image address is shared for every article, not one taken from the article.
        oks.setImageUrl("https://www.baidu.com/img/bd_logo1.png");//网络图片rul

        oks.setUrl(String.format("http://news.site.example/article/show_article.html?article_id=%s", article_id));

        oks.setComment("这篇文章太好了，一起看看");

        // The app's display name from resources labels the source of the share.
        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl(String.format("http://news.site.example/article/show_article.html?article_id=%s", article_id));

        // 启动分享GUI
        oks.show(this);
    }
}
