/*
 * Hosts the page for writing an article in a circle, inside a WebView with JavaScript enabled. The
 * URL is BASE_ADDRESS joined with Url.WRITE_ARTICLE_PAGE, formatted with the user id, the token
 * and the circle_id extra. The same token is also sent as a Bearer header on that load, and the
 * back arrow only finishes the activity.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 在圈子里写文章（网页），extra "circle_id" 为 String。
 */
public class WriteArticleActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_article);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String token = YYUtils.getLoginUserToken(this);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", "Bearer " + token);
        // The arguments fill the placeholders of WRITE_ARTICLE_PAGE in the order user id, token,
        // circle id. The token also appears in the URL itself, besides the header.
        webView.loadUrl(Url.BASE_ADDRESS + String.format(Url.WRITE_ARTICLE_PAGE,
                YYUtils.getLoginUserId(this), token, getIntent().getStringExtra("circle_id")), extraHeaders);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
