/*
 * Shows one activity's detail screen: a WebView loads the activity page with the login token as a
 * bearer header, and a background POST fills in the comment count and sign-up counts. The text of
 * tv_apply acts as a mode flag for rl_apply, which either registers the user or opens
 * ActivityMemberGridActivity. rl_apply stays unclickable until the detail response arrives, and
 * again while a registration is in flight. Every OkHttp callback runs off the main thread, so
 * views are changed only inside runOnUiThread. The menu icon toggles a report button, and that
 * button posts a report for this activity.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.ActivityDetailModel;
import com.galrobex.huobao.huobaoapplication.model.ActivityRegisterModel;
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

public class ActivityDetailREActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private RelativeLayout rl_apply;
    private RelativeLayout rl_comment;
    private RelativeLayout rl_activity_member;
    private TextView tv_count_of_all;
    private TextView tv_comment_count;
    private TextView tv_apply;
    private WebView webView;

    /**
     * Read from the launching intent's "activityId" extra, and 0 when the extra is absent. It is
     * sent as-is in every request and page URL.
     */
    private int activityId;

    private ImageView iv_menu;
    private ImageView btn_report;
    /**
     * Label that tv_apply takes on once the user may only view members. rl_apply's click handler
     * compares tv_apply's text against it to decide between opening the member grid and
     * registering.
     */
    private final String btnDes = "查看成员";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_re);
        // This class extends AutoLayoutActivity rather than YYBaseActivity, so it calls the static
        // setColor helper through the class name.
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
        activityId = getIntent().getIntExtra("activityId", 0);

        // initView must run first, because setListener and initActivityData both use the views it
        // looks up. It also starts the WebView load.
        initView();
        setListener();

        initActivityData();
    }

    /**
     * Posts userId and activityId to the detail endpoint. Only an HTTP success whose body reports
     * success updates the counts and makes rl_apply clickable; any other outcome leaves the button
     * disabled.
     */
    private void initActivityData() {
        RequestBody body = new FormBody.Builder()
                .add("userId", YYUtils.getLoginUserId(getApplicationContext()))
                .add("activityId", String.valueOf(activityId))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url("https://huobao.example/hb/activity/selectActivityDetail")
                .post(body).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final ActivityDetailModel activityDetail = gson.fromJson(response.body().string(), ActivityDetailModel.class);
                    if (activityDetail.isSuccess()) {
                        // onResponse runs on an OkHttp worker thread, so the views are changed on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_comment_count.setText(String.valueOf(activityDetail.getData().getCommentCount()));
                                // Shown as signed over total, e.g. signCounts 12 and counts 30
                                // give "12/30".
                                tv_count_of_all.setText(activityDetail.getData().getSignCounts() + "/" + activityDetail.getData().getCounts());
                                // When overdue is 1 or isSinFlag() is true, the apply button
                                // switches to member-viewing mode. The separate member row is then
                                // hidden, because rl_apply now opens the same grid.
                                if (activityDetail.getData().getOverdue() == 1 || activityDetail.getData().isSinFlag()) {
                                    tv_apply.setText(btnDes);
                                    rl_activity_member.setVisibility(View.GONE);
                                }
                                // The button is enabled only here, after the mode is known.
                                // Otherwise a tap could register for an overdue activity before
                                // the label changed.
                                rl_apply.setClickable(true);
                            }
                        });
                    }
                } else {
                    // On a non-success status the body is closed unread, and the count views keep
                    // whatever they already showed.
                    response.close();
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_apply = (RelativeLayout) findViewById(R.id.rl_apply);
        // Disabled until initActivityData succeeds, so the first tap cannot act before the
        // button's mode is set.
        rl_apply.setClickable(false);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_activity_member = (RelativeLayout) findViewById(R.id.rl_activity_member);
        tv_count_of_all = (TextView) findViewById(R.id.tv_count_of_all);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        btn_report = (ImageView) findViewById(R.id.btn_report);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);

        webView = (WebView) findViewById(R.id.webView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setAllowFileAccess(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The page request carries the same bearer token as the API calls. Extra headers given to
        // loadUrl apply only to this initial request.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()));
        // %s formats the int id as its decimal text, e.g. 42 gives activityId=42.
        webView.loadUrl(String.format("https://huobao.example/hb/activity/checkActivityDetail?activityId=%s", activityId), extraHeaders);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_apply's text is the mode flag: equal to btnDes means view members, and any
                // other label means register.
                if (btnDes.equals(tv_apply.getText())) {
                    Intent intent = new Intent(ActivityDetailREActivity.this, ActivityMemberGridActivity.class);
                    intent.putExtra("activityId", activityId);
                    startActivity(intent);
                } else {
                    // Disabled before sending so that repeated taps cannot post several sign-ups.
                    // register re-enables it on success, on failure and on error responses.
                    rl_apply.setClickable(false);
                    register();
                }
            }
        });
        rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDetailREActivity.this, ArticleCommentActivity.class);
                intent.putExtra("write", false);
                // The comment screen takes the id as a String extra named articleId, so the
                // activity id is passed as its decimal text.
                intent.putExtra("articleId", String.valueOf(activityId));
                startActivity(intent);
            }
        });
        rl_activity_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDetailREActivity.this, ActivityMemberGridActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            }
        });

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu tap flips the report button between gone and visible, starting from
                // whatever visibility the layout gives it.
                if (btn_report.getVisibility() == View.GONE) {
                    btn_report.setVisibility(View.VISIBLE);
                } else {
                    btn_report.setVisibility(View.GONE);
                }

            }
        });

        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportArticle();
            }
        });
    }

    /**
     * Posts an empty form to a report URL built from the login user id and activityId. retCode 0
     * and retCode -200 each show their own toast and hide the report button. Any other retCode or
     * HTTP status leaves the button visible and shows no message.
     */
    private void reportArticle() {
        RequestBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url(String.format("https://huobao.example/api/article/%s/report/%s", YYUtils.getLoginUserId(getApplicationContext()), activityId))
                .post(body).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final ReportModel reportModel = gson.fromJson(response.body().string(), ReportModel.class);
                    if (reportModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityDetailREActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                                btn_report.setVisibility(View.GONE);
                            }
                        });
                    } else if (reportModel.getRetCode() == -200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityDetailREActivity.this, "请不要重复举报", Toast.LENGTH_SHORT).show();
                                btn_report.setVisibility(View.GONE);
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
     * Posts activityId and userId to the sign-up endpoint. On success the counts are taken from
     * the response, which uses getTotalCounts where the detail model uses getCounts. The button
     * then switches to member-viewing mode, just as an overdue or flagged activity does in
     * initActivityData.
     */
    private void register() {
        RequestBody body = new FormBody.Builder()
                .add("activityId", String.valueOf(activityId))
                .add("userId", YYUtils.getLoginUserId(getApplicationContext()))
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(getApplicationContext()))
                .url("https://huobao.example/hb/activity/signActivity")
                .post(body).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                enableApply();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final ActivityRegisterModel activityRegisterModel = gson.fromJson(response.body().string(), ActivityRegisterModel.class);
                    if (activityRegisterModel.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same "signed/total" form as the detail view, e.g. 13 and 30 give
                                // "13/30".
                                tv_count_of_all.setText(activityRegisterModel.getData().getSignCounts() + "/" + activityRegisterModel.getData().getTotalCounts());
                                tv_apply.setText(btnDes);
                                rl_activity_member.setVisibility(View.GONE);
                                rl_apply.setClickable(true);
                            }
                        });
                    } else {
                        enableApply();
                    }
                } else {
                    response.close();
                    // The body is closed before re-enabling, so the user can retry the sign-up.
                    enableApply();
                }
            }
        });
    }

    /**
     * Called from onFailure and from both error branches of register, all on OkHttp's thread. It
     * therefore posts the change to the UI thread.
     */
    private void enableApply() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_apply.setClickable(true);
            }
        });
    }
}
