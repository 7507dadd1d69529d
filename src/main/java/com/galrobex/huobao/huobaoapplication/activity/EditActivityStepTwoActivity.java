/*
 * Shows the second step of creating or editing an activity as a web page, sending the login token
 * as a bearer header. The boolean extra "add" chooses ADD_ACTIVITY_SECOND or
 * UPDATE_ACTIVITY_SECOND, and the int extra "activityId" fills in that URL.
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
 * 活动第二步（网页）：编辑时打开 updateActivityFirstPage，发起（extra "add" 为 true）时打开 addActivityFirstPage。
 */
public class EditActivityStepTwoActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_step_two);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is switched on before loadUrl so the first page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getBooleanExtra("add", false) ? Url.ADD_ACTIVITY_SECOND : Url.UPDATE_ACTIVITY_SECOND;
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", "Bearer " + YYUtils.getLoginUserToken(this));
        // The header map goes only with this first load, not with later navigations. A missing
        // activityId is formatted as 0.
        webView.loadUrl(String.format(url, getIntent().getIntExtra("activityId", 0)), extraHeaders);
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
