/*
 * Shows one user's public profile, chosen by the "userId" intent extra, with four collapsible
 * sections for services, demands, articles and received evaluations, plus follow and contact
 * actions. onCreate binds the views, requests the profile, wires the listeners, then creates an
 * adapter for each section and requests its first page. Every request runs on OkHttp's worker
 * threads, and the parsed result reaches the views through runOnUiThread. Each section keeps its
 * own offset, accumulated list and at-bottom flag, and reaching the end of a section's inner
 * ListView appends the next page. Follow state is fetched on each resume for a logged-in viewer
 * and kept in isAttentioned and fansNum, which follow and unfollow change locally after a
 * successful response.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.HisArticlesAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.HisCommentsAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.TaNeedAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.TaServiceAdapter;
import com.galrobex.huobao.huobaoapplication.model.AttentionStateModel;
import com.galrobex.huobao.huobaoapplication.model.HisArticleModel;
import com.galrobex.huobao.huobaoapplication.model.HisCommentModel;
import com.galrobex.huobao.huobaoapplication.model.HisDemandsModel;
import com.galrobex.huobao.huobaoapplication.model.HisProductModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Relies on YYBaseActivity for isLogged, the message-notice receiver hooks and the status-bar
 * colour helper. The viewer's own id, token and certification state are read from the "loginUser"
 * preferences held in sp.
 */
public class HisHomePageActivity extends YYBaseActivity {

    /**
     * Outer page scroller. The four inner ListViews ask it to stop intercepting touches while a
     * finger is on them, so their own vertical drags scroll the list instead of the page.
     */
    private ScrollView scrollView;
    private TextView tv_his_need, tv_fans_count, tv_line, tv_totalScore, tv_help, tv_nickname;
    private RelativeLayout rl_his_service, rl_his_need, rl_his_article, rl_comment;
    private ListView lv_his_service, lv_his_need, lv_his_article, lv_comments;
    private ImageView iv_icon, iv_sex, rb_service_lv, iv_concern, iv_dentity_authentication,
            iv_professional_accreditation, iv_show_his_need, iv_back, iv_show_his_service, iv_show_comment,
            iv_show_his_article, iv_msgIcon, iv_msgDot;
    private TextView tv_his_service, tv_his_article, tv_comment_count, tv_description;
    private Button btn_contact;
    /**
     * Starts as an empty model and is replaced by the parsed profile in initUserData. The contact
     * button reads its nickname, so a tap before the profile arrives stores the empty model's
     * nickname.
     */
    private UserModel userModel = new UserModel();
    /**
     * One client is shared by every request this screen makes: profile, follow state, follow
     * changes and all four section pages.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Preferences named "loginUser". This screen reads the viewer's "userId", "token" and
     * "certification" entries from it and never writes them.
     */
    private SharedPreferences sp;
    /**
     * Id of the profile being shown. It goes into every request path and is compared with the
     * viewer's stored id to tell the viewer's own page apart from someone else's.
     */
    private String userId;
    private View line_his_demand, line_article, line_demand, line_service;

    private TaServiceAdapter serviceListAdapter;

    /**
     * Page size sent as the limits query parameter and the step each section offset grows by. The
     * expand handlers size a section for at most five rows (three for comments), and that count is
     * written out there rather than read from this field.
     */
    private int limits = 5;

    /**
     * One flag per list. Each list's onScroll sets it when the last adapter row falls inside the
     * visible range, and onScrollStateChanged loads a further page only while it is true.
     */
    private boolean serviceIsLastItem;
    private boolean needIsLastItem;
    private boolean articlesLastItem;
    private boolean commentIsLastItem;

    /**
     * Offset of the next page to request for each section. Each starts at 0 and only grows by
     * limits, so the first request sends 0, the second 5 and the third 10; nothing here resets or
     * lowers them.
     */
    private int serviceStart = 0;
    private int needStart = 0;
    private int articleStart = 0;
    private int commentStart = 0;

    /**
     * Created by the initHis...List methods before the first fetch of their section, because each
     * fetch callback pushes its data into the matching adapter.
     */
    private TaNeedAdapter taNeedAdapter;
    private HisArticlesAdapter hisArticlesAdapter;
    private HisCommentsAdapter hisCommentsAdapter;

    /**
     * Every page fetched so far for each section, in arrival order. New pages are appended and the
     * whole list is passed to the adapter again. Item clicks index into these lists by row
     * position, and the expand handlers size the lists from them.
     */
    private List<HisProductModel.ListProductBean> ServiceTotalData = new ArrayList<>();
    private List<HisDemandsModel.ListDemandBean> needTotalData = new ArrayList<>();
    private List<HisArticleModel.Articles> articleTotalData = new ArrayList<>();
    private List<HisCommentModel.EvaluationContentsBean> commentTotalData = new ArrayList<>();

    /**
     * Whether the viewer follows this user, as last reported by the server or as changed by a
     * successful follow or unfollow. The follow icon's click handler uses it to choose which of
     * the two requests to send.
     */
    private boolean isAttentioned = false;
    /**
     * Follower count shown on screen. It is seeded from the profile response and then moved by one
     * locally after each successful follow or unfollow instead of being fetched again; for
     * example, 12 becomes 13 after a follow.
     */
    private int fansNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_home_page);

        // Tints the status bar through the base-class helper, using a colour resource from this
        // app.
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        mOkHttpClient = new OkHttpClient();
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        // Read once. The screen shows this single user for its whole life, and every later request
        // and self-check uses this value.
        userId = getIntent().getStringExtra("userId");

        initView();
        initUserData();
        setListener();

        initHisServiceList();
        getServiceData(serviceStart);

        initHisNeedList();
        getNeedData(needStart);

        initHisArticleList();
        getArticlesData(articleStart);

        initHisCommentList();
        getCommentsData(commentStart);

        //注册msgReceiver
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate added, before the base class runs its own
        // teardown.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }


    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        if (iv_msgDot.getVisibility() == View.GONE)
            iv_msgDot.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }

        super.onResume();

        if (isLogged()) {
            // The viewer is the follower, which goes in the first path segment, and the shown user
            // is the target, which goes in the second.
            String myId = sp.getString("userId", null);
            getAttentionState(myId, userId);
        }
    }


    /**
     * Asks whether form_user_id follows to_user_id, sending the stored bearer token, and sets the
     * follow icon and isAttentioned from the reply. onFailure is empty and a non-success status
     * only closes the response, so in both cases the icon and flag keep their previous values.
     */
    private void getAttentionState(String form_user_id, String to_user_id) {
        String path = String.format("https://app-server.example/api/attention/%s/%s", form_user_id, to_user_id);

        final Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);

        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing runs on OkHttp's worker thread. Only the icon and flag changes are
                // posted with runOnUiThread, because Android views may only be changed on the UI
                // thread.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    final AttentionStateModel attentionStateModel =
                            gson.fromJson(response.body().string(), AttentionStateModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (attentionStateModel.isAttention()) {
                                iv_concern.setImageResource(R.mipmap.yiguanzhu);
                                isAttentioned = true;
                            } else {
                                iv_concern.setImageResource(R.mipmap.guanzhu);
                                isAttentioned = false;
                            }
                        }
                    });

                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Follows to_user_id by POSTing an empty form body to the "add" path; the path alone carries
     * both ids. On success the icon, flag and follower count change locally. Any other status
     * shows a retry toast, and an IOException produces no feedback because onFailure is empty.
     */
    private void payAttention(String form_user_id, String to_user_id) {
        String path = String.format("https://app-server.example/api/attention/%s/add/%s", form_user_id, to_user_id);

        RequestBody requestBodyPost = new FormBody.Builder().build();
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path)
                .post(requestBodyPost)
                .build();

        mOkHttpClient.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the body is closed straight away. code() still
                // returns the status after close, because it is a field of the Response and not
                // part of the body.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.yiguanzhu);
                            isAttentioned = true;

                            // Local adjustment with no refetch. If the profile reported 7
                            // followers, a successful follow shows 8.
                            fansNum = fansNum + 1;
                            tv_fans_count.setText("粉丝" + fansNum);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HisHomePageActivity.this, "关注失败，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Unfollows by POSTing a JSON array of target ids to the follower's "cancel" path. The array
     * comes from List.toString over the quoted id, so target id 42 produces the body ["42"].
     */
    private void unfollow(String form_user_id, String to_user_id) {
        String[] str = {to_user_id};
        List<String> list = new ArrayList<>();
        list.add("\"" + to_user_id + "\"");

        String path = String.format("https://app-server.example/api/attention/%s/cancel/", form_user_id);

        // Url.JSON supplies the media type that goes with the JSON array body.
        RequestBody requestBody = RequestBody.create(Url.JSON, list.toString());

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path)
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.guanzhu);
                            isAttentioned = false;

                            // Mirror of the follow case. A count of 8 drops to 7 after a
                            // successful unfollow.
                            fansNum = fansNum - 1;
                            tv_fans_count.setText("粉丝" + fansNum);
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HisHomePageActivity.this, "取消关注失败，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Creates the demand adapter with the activity as its context and attaches it. The rows arrive
     * later through getNeedData.
     */
    private void initHisNeedList() {

        taNeedAdapter = new TaNeedAdapter(this);

        lv_his_need.setAdapter(taNeedAdapter);

        // While a finger is down or moving on the inner list, the outer ScrollView is told not to
        // intercept, so the drag scrolls the list. ACTION_UP gives control back to the page.
        // Returning false lets the ListView still handle the event itself, which keeps row clicks
        // and scroll callbacks working.
        lv_his_need.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

    }

    /**
     * Requests one page of the shown user's demands, starting at needStart, with no auth header.
     * When retCode is 0 the page is appended to needTotalData and the whole accumulated list is
     * given to the adapter. Any other retCode, a non-success status or a transport failure adds
     * nothing.
     */
    private void getNeedData(final int needStart) {

        // With limits at 5, the first call asks for start=0&limits=5 and the next scroll-triggered
        // call asks for start=5&limits=5.
        final Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("http://app-server.example/api/user/%s/demands/valid/?start=%d&limits=%d",
                        userId, needStart, limits));
        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mcall = mOkHttpClient.newCall(request);

        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();

                    final HisDemandsModel hisDemandsModel =
                            gson.fromJson(response.body().string(), HisDemandsModel.class);
                    if (hisDemandsModel.getRetCode() == 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appending keeps the earlier pages, so a row's position in the
                                // list view equals its index in needTotalData, which the item
                                // click relies on.
                                needTotalData.addAll(hisDemandsModel.getListDemand());
                                taNeedAdapter.updateData(needTotalData);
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
     * Same paging flow as getNeedData, applied to the products path. On retCode 0 the page is
     * appended to ServiceTotalData and the full list is pushed to serviceListAdapter.
     */
    private void getServiceData(final int serviceStart) {


        final Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("http://app-server.example/api/user/%s/products/valid/?start=%d&limits=%d",
                        userId, serviceStart, limits));
        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mcall = mOkHttpClient.newCall(request);

        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();

                    // The body is read as a string on the worker thread, and Gson maps it onto
                    // HisProductModel.
                    final HisProductModel hisProductModel = gson.fromJson(response.body().string(),
                            HisProductModel.class);
                    if (hisProductModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceTotalData.addAll(hisProductModel.getListProduct());
                                serviceListAdapter.updateData(ServiceTotalData);
                            }
                        });

                    }

                } else {
                    response.close();
                }
            }
        });
    }

    private void initHisServiceList() {

        // This adapter gets the application context, while the demand adapter gets the activity.
        serviceListAdapter = new TaServiceAdapter(getApplicationContext());

        lv_his_service.setAdapter(serviceListAdapter);

        // Same touch hand-off as the demand list: intercepting is disallowed until ACTION_UP, and
        // returning false keeps normal list handling.
        lv_his_service.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }


    /**
     * Fetches one page of the shown user's articles. Unlike the other section fetches, this one
     * sends the bearer token, and it accepts any non-null parsed body instead of checking a return
     * code.
     */
    private void getArticlesData(final int articleStart) {

        final Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(String.format("https://app-server.example/api/article/%s/articles?start=%d&limits=%d",
                        userId, articleStart, limits));

        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mcall = mOkHttpClient.newCall(request);

        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();

                    final HisArticleModel hisArticleModel = gson.fromJson(response.body().string(), HisArticleModel.class);

                    if (hisArticleModel != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page's articles are appended as returned, and the adapter
                                // receives the whole accumulated list again.
                                articleTotalData.addAll(hisArticleModel.getArticles());
                                hisArticlesAdapter.updateData(articleTotalData);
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
     * Attaches an empty article adapter, which getArticlesData fills page by page.
     */
    private void initHisArticleList() {

        hisArticlesAdapter = new HisArticlesAdapter(getApplicationContext());

        lv_his_article.setAdapter(hisArticlesAdapter);

        // Same touch hand-off to the outer ScrollView as the other section lists.
        lv_his_article.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }


    /**
     * The offset is sent in a parameter named page, but it grows by limits like the others, so
     * successive calls send page=0, page=5 and page=10. On retCode 0 the evaluations are appended
     * and the adapter is refreshed.
     */
    private void getCommentsData(final int commentStart) {


        final Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("http://app-server.example/api/homepage/evaluations/%s?page=%s&limits=%s",
                        userId, commentStart, limits));
        requestBuilder.method("GET", null);

        Request request = requestBuilder.build();

        Call mcall = mOkHttpClient.newCall(request);

        mcall.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();

                    final HisCommentModel hisCommentModel =
                            gson.fromJson(response.body().string(), HisCommentModel.class);
                    if (hisCommentModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentTotalData.addAll(hisCommentModel.getEvaluationContents());
                                hisCommentsAdapter.updateData(commentTotalData);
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
     * Attaches the evaluation adapter, which getCommentsData fills page by page.
     */
    private void initHisCommentList() {

        hisCommentsAdapter = new HisCommentsAdapter(getApplicationContext());

        lv_comments.setAdapter(hisCommentsAdapter);

        // Same touch hand-off to the outer ScrollView as the other section lists.
        lv_comments.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }


    @Override
    protected void setListener() {

        //会话按钮
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out viewer is sent to the login screen instead of the message list.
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
                // Closes this screen and returns to whatever opened it.
                finish();
            }
        });

        iv_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four outcomes. A logged-out viewer goes to login. On the viewer's own page only
                // a toast appears. Otherwise isAttentioned picks unfollow when true and follow
                // when false.
                if (isLogged()) {
                    // The empty default means a viewer with no stored id is compared as "" and is
                    // treated as someone else unless userId is also empty.
                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(HisHomePageActivity.this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else if (isAttentioned) {
                        unfollow(sp.getString("userId", null), userId);
                    } else {
                        payAttention(sp.getString("userId", null), userId);
                    }

                } else {
                    startActivity(new Intent(HisHomePageActivity.this, YYLoginActivity.class));
                }
            }
        });

        rl_his_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lv_his_service.getVisibility() == View.GONE) {
                    // The switch keys on the accumulated data size, not the adapter's count. Pages
                    // that load while the section is open do not change its height until it is
                    // closed and opened again.
                    switch (ServiceTotalData.size()) {
                        case 0:
                            // Nothing loaded yet, so the list opens at zero height and its divider
                            // stays hidden.
                            ViewGroup.LayoutParams layoutParams = lv_his_service.getLayoutParams();
                            layoutParams.height = 0;
                            lv_his_service.setLayoutParams(layoutParams);
                            break;
                        case 1:
                            // Reads back the adapter attached in initHisServiceList. If it were
                            // null the handler would return before any visibility change, and the
                            // section would stay closed.
                            serviceListAdapter = (TaServiceAdapter) lv_his_service.getAdapter();
                            if (serviceListAdapter == null) {
                                return;
                            }
                            // Every row is taken to be as tall as row 0. Passing null as the
                            // recycled view makes the adapter build a new row instead of reusing
                            // one.
                            View itemTaService = serviceListAdapter.getView(0, null, lv_his_service);
                            itemTaService
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0 for both
                            // axes, so the row reports its natural wrap-content height.
                            itemTaService.measure(0, 0);
                            ViewGroup.LayoutParams params = lv_his_service.getLayoutParams();
                            params.height = itemTaService.getMeasuredHeight();
                            lv_his_service.setLayoutParams(params);
                            line_service.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            serviceListAdapter = (TaServiceAdapter) lv_his_service.getAdapter();
                            if (serviceListAdapter == null) {
                                return;
                            }
                            View itemTaService2 = serviceListAdapter.getView(0, null, lv_his_service);
                            itemTaService2
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaService2.measure(0, 0);
                            ViewGroup.LayoutParams params2 = lv_his_service.getLayoutParams();
                            // Two items: twice the first row's measured height, so an 80-pixel row
                            // gives 160 pixels.
                            params2.height = itemTaService2.getMeasuredHeight() * 2;
                            lv_his_service.setLayoutParams(params2);
                            line_service.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            serviceListAdapter = (TaServiceAdapter) lv_his_service.getAdapter();
                            if (serviceListAdapter == null) {
                                return;
                            }
                            View itemTaService3 = serviceListAdapter.getView(0, null, lv_his_service);
                            itemTaService3
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaService3.measure(0, 0);
                            ViewGroup.LayoutParams params3 = lv_his_service.getLayoutParams();
                            params3.height = itemTaService3.getMeasuredHeight() * 3;
                            lv_his_service.setLayoutParams(params3);
                            line_service.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            serviceListAdapter = (TaServiceAdapter) lv_his_service.getAdapter();
                            if (serviceListAdapter == null) {
                                return;
                            }
                            View itemTaService4 = serviceListAdapter.getView(0, null, lv_his_service);
                            itemTaService4
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaService4.measure(0, 0);
                            ViewGroup.LayoutParams params4 = lv_his_service.getLayoutParams();
                            params4.height = itemTaService4.getMeasuredHeight() * 4;
                            lv_his_service.setLayoutParams(params4);
                            line_service.setVisibility(View.VISIBLE);
                            break;
                        // Five or more items: the height of five rows, whatever the list holds.
                        default:
                            serviceListAdapter = (TaServiceAdapter) lv_his_service.getAdapter();
                            if (serviceListAdapter == null) {
                                return;
                            }
                            View itemTaService5 = serviceListAdapter.getView(0, null, lv_his_service);
                            itemTaService5
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaService5.measure(0, 0);
                            ViewGroup.LayoutParams params5 = lv_his_service.getLayoutParams();
                            params5.height = itemTaService5.getMeasuredHeight() * 5;
                            lv_his_service.setLayoutParams(params5);
                            line_service.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The list is shown only after its height is set, and the arrow icon switches
                    // to its open state.
                    lv_his_service.setVisibility(View.VISIBLE);

                    iv_show_his_service.setImageResource(R.mipmap.zhankai_h);
                } else {

                    // Collapsing hides the divider and the list and restores the closed arrow. The
                    // stored height stays as it was until the next expand recomputes it.
                    line_service.setVisibility(View.GONE);
                    lv_his_service.setVisibility(View.GONE);

                    iv_show_his_service.setImageResource(R.mipmap.zhankai_l);
                }

            }
        });


        rl_his_need.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same expand and collapse rules as the service section, applied to the demand
                // list, its divider and its arrow. Three demands with a 100-pixel first row give
                // 300 pixels.
                if (lv_his_need.getVisibility() == View.GONE) {
                    // Sized from needTotalData, so demand pages that load while the section is
                    // open leave its height unchanged.
                    switch (needTotalData.size()) {
                        case 0:
                            ViewGroup.LayoutParams layoutParams = lv_his_need.getLayoutParams();
                            layoutParams.height = 0;
                            lv_his_need.setLayoutParams(layoutParams);
                            break;
                        case 1:
                            taNeedAdapter = (TaNeedAdapter) lv_his_need.getAdapter();
                            if (taNeedAdapter == null) {
                                return;
                            }
                            View itemTaNeed = taNeedAdapter.getView(0, null, lv_his_need);
                            itemTaNeed
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaNeed.measure(0, 0);
                            ViewGroup.LayoutParams params = lv_his_need.getLayoutParams();
                            params.height = itemTaNeed.getMeasuredHeight();
                            lv_his_need.setLayoutParams(params);
                            line_demand.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            taNeedAdapter = (TaNeedAdapter) lv_his_need.getAdapter();
                            if (taNeedAdapter == null) {
                                return;
                            }
                            View itemTaNeed2 = taNeedAdapter.getView(0, null, lv_his_need);
                            itemTaNeed2
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaNeed2.measure(0, 0);
                            ViewGroup.LayoutParams params2 = lv_his_need.getLayoutParams();
                            params2.height = itemTaNeed2.getMeasuredHeight() * 2;
                            lv_his_need.setLayoutParams(params2);
                            line_demand.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            taNeedAdapter = (TaNeedAdapter) lv_his_need.getAdapter();
                            if (taNeedAdapter == null) {
                                return;
                            }
                            View itemTaNeed3 = taNeedAdapter.getView(0, null, lv_his_need);
                            itemTaNeed3
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaNeed3.measure(0, 0);
                            ViewGroup.LayoutParams params3 = lv_his_need.getLayoutParams();
                            params3.height = itemTaNeed3.getMeasuredHeight() * 3;
                            lv_his_need.setLayoutParams(params3);
                            line_demand.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            taNeedAdapter = (TaNeedAdapter) lv_his_need.getAdapter();
                            if (taNeedAdapter == null) {
                                return;
                            }
                            View itemTaNeed4 = taNeedAdapter.getView(0, null, lv_his_need);
                            itemTaNeed4
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaNeed4.measure(0, 0);
                            ViewGroup.LayoutParams params4 = lv_his_need.getLayoutParams();
                            params4.height = itemTaNeed4.getMeasuredHeight() * 4;
                            lv_his_need.setLayoutParams(params4);
                            line_demand.setVisibility(View.VISIBLE);
                            break;
                        default:
                            taNeedAdapter = (TaNeedAdapter) lv_his_need.getAdapter();
                            if (taNeedAdapter == null) {
                                return;
                            }
                            View itemTaNeed5 = taNeedAdapter.getView(0, null, lv_his_need);
                            itemTaNeed5
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaNeed5.measure(0, 0);
                            ViewGroup.LayoutParams params5 = lv_his_need.getLayoutParams();
                            params5.height = itemTaNeed5.getMeasuredHeight() * 5;
                            lv_his_need.setLayoutParams(params5);
                            line_demand.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Shown after sizing, with the arrow switched to its open state.
                    lv_his_need.setVisibility(View.VISIBLE);
                    iv_show_his_need.setImageResource(R.mipmap.zhankai_h);
                } else {

                    // Collapsing hides the demand divider and list and restores the closed arrow.
                    line_demand.setVisibility(View.GONE);
                    lv_his_need.setVisibility(View.GONE);
                    iv_show_his_need.setImageResource(R.mipmap.zhankai_l);
                }
            }
        });

        rl_his_article.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same expand and collapse rules, applied to the article list, its divider and its
                // arrow. Four articles with a 90-pixel first row give 360 pixels.
                if (lv_his_article.getVisibility() == View.GONE) {
                    switch (articleTotalData.size()) {
                        case 0:
                            ViewGroup.LayoutParams layoutParams = lv_his_article.getLayoutParams();
                            layoutParams.height = 0;
                            lv_his_article.setLayoutParams(layoutParams);
                            break;
                        case 1:
                            hisArticlesAdapter = (HisArticlesAdapter) lv_his_article.getAdapter();
                            if (hisArticlesAdapter == null) {
                                return;
                            }
                            View itemArticle = hisArticlesAdapter.getView(0, null, lv_his_article);
                            itemArticle
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemArticle.measure(0, 0);
                            ViewGroup.LayoutParams params = lv_his_article.getLayoutParams();
                            params.height = itemArticle.getMeasuredHeight();
                            lv_his_article.setLayoutParams(params);
                            line_article.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            hisArticlesAdapter = (HisArticlesAdapter) lv_his_article.getAdapter();
                            if (hisArticlesAdapter == null) {
                                return;
                            }
                            View itemArticle2 = hisArticlesAdapter.getView(0, null, lv_his_article);
                            itemArticle2
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemArticle2.measure(0, 0);
                            ViewGroup.LayoutParams params2 = lv_his_article.getLayoutParams();
                            params2.height = itemArticle2.getMeasuredHeight() * 2;
                            lv_his_article.setLayoutParams(params2);
                            line_article.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            hisArticlesAdapter = (HisArticlesAdapter) lv_his_article.getAdapter();
                            if (hisArticlesAdapter == null) {
                                return;
                            }
                            View itemArticle3 = hisArticlesAdapter.getView(0, null, lv_his_article);
                            itemArticle3
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemArticle3.measure(0, 0);
                            ViewGroup.LayoutParams params3 = lv_his_article.getLayoutParams();
                            params3.height = itemArticle3.getMeasuredHeight() * 3;
                            lv_his_article.setLayoutParams(params3);
                            line_article.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            hisArticlesAdapter = (HisArticlesAdapter) lv_his_article.getAdapter();
                            if (hisArticlesAdapter == null) {
                                return;
                            }
                            View itemArticle4 = hisArticlesAdapter.getView(0, null, lv_his_article);
                            itemArticle4
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemArticle4.measure(0, 0);
                            ViewGroup.LayoutParams params4 = lv_his_article.getLayoutParams();
                            params4.height = itemArticle4.getMeasuredHeight() * 4;
                            lv_his_article.setLayoutParams(params4);
                            line_article.setVisibility(View.VISIBLE);
                            break;
                        // Five or more articles: the height of five rows.
                        default:
                            hisArticlesAdapter = (HisArticlesAdapter) lv_his_article.getAdapter();
                            if (hisArticlesAdapter == null) {
                                return;
                            }
                            View itemArticle5 = hisArticlesAdapter.getView(0, null, lv_his_article);
                            itemArticle5
                                    .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemArticle5.measure(0, 0);
                            ViewGroup.LayoutParams params5 = lv_his_article.getLayoutParams();
                            params5.height = itemArticle5.getMeasuredHeight() * 5;
                            lv_his_article.setLayoutParams(params5);
                            line_article.setVisibility(View.VISIBLE);
                            break;
                    }
                    lv_his_article.setVisibility(View.VISIBLE);
                    iv_show_his_article.setImageResource(R.mipmap.zhankai_h);
                } else {

                    // Collapsing hides the article divider and list and restores the closed arrow.
                    line_article.setVisibility(View.GONE);
                    lv_his_article.setVisibility(View.GONE);
                    iv_show_his_article.setImageResource(R.mipmap.zhankai_l);
                }
            }
        });


        rl_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The evaluation section differs in two ways: heights stop at three rows, and it
                // has no divider view to toggle. Four evaluations with a 100-pixel first row give
                // 300 pixels.
                if (lv_comments.getVisibility() == View.GONE) {
                    switch (commentTotalData.size()) {
                        case 0:
                            ViewGroup.LayoutParams layoutParams = lv_comments.getLayoutParams();
                            layoutParams.height = 0;
                            lv_comments.setLayoutParams(layoutParams);
                            break;
                        case 1:
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comments.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }
                            View itemTaComment = hisCommentsAdapter.getView(0, null, lv_comments);
                            itemTaComment.setLayoutParams(
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaComment.measure(0, 0);
                            ViewGroup.LayoutParams params = lv_comments.getLayoutParams();
                            params.height = itemTaComment.getMeasuredHeight();
                            lv_comments.setLayoutParams(params);
                            break;
                        case 2:
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comments.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }
                            View itemTaComment2 = hisCommentsAdapter.getView(0, null, lv_comments);
                            itemTaComment2.setLayoutParams(
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaComment2.measure(0, 0);
                            ViewGroup.LayoutParams params2 = lv_comments.getLayoutParams();
                            params2.height = itemTaComment2.getMeasuredHeight() * 2;
                            lv_comments.setLayoutParams(params2);
                            break;
                        // Three or more evaluations: the height of three rows.
                        default:
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comments.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }
                            View itemTaComment3 = hisCommentsAdapter.getView(0, null, lv_comments);
                            itemTaComment3.setLayoutParams(
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            itemTaComment3.measure(0, 0);
                            ViewGroup.LayoutParams params3 = lv_comments.getLayoutParams();
                            params3.height = itemTaComment3.getMeasuredHeight() * 3;
                            lv_comments.setLayoutParams(params3);
                            break;
                    }

                    lv_comments.setVisibility(View.VISIBLE);

                    iv_show_comment.setImageResource(R.mipmap.zhankai_h);
                } else {
                    // Collapsing only hides the list and restores the closed arrow.
                    lv_comments.setVisibility(View.GONE);

                    iv_show_comment.setImageResource(R.mipmap.zhankai_l);
                }
            }
        });


        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out viewer goes to login, and a viewer on their own page gets a toast.
                // Otherwise the shown user's nickname is saved in the "ChatUserInfo" preferences
                // under their id, and ChatActivity is opened with that id.
                if (isLogged()) {
                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(HisHomePageActivity.this, "无法联系自己", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences mSharedPreferences =
                                getSharedPreferences("ChatUserInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(userId, userModel.getNickName());
                        // commit() writes synchronously on the UI thread, so the entry is stored
                        // before startActivity runs.
                        editor.commit();

                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);

                        intent.putExtra("userId", userId);

                        startActivity(intent);

                    }
                } else {
                    startActivity(new Intent(HisHomePageActivity.this, YYLoginActivity.class));
                }

            }
        });


        lv_his_service.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging for services. onScroll records whether the last row is in view, and once
                // scrolling comes to rest with that row visible, the offset grows by limits and
                // the next page is requested.
                if (serviceIsLastItem && scrollState == SCROLL_STATE_IDLE) {
                    // Re-checks the last visible position at rest, since the flag only reflects
                    // the most recent scroll frame.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        serviceStart += limits;
                        getServiceData(serviceStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: with 5 rows loaded, a first visible index of 2 plus 3 visible rows
                // reaches the total of 5, so the flag is true and the next request uses start=5.
                serviceIsLastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });

        lv_his_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the service detail for the tapped row and passes the bean itself as an
                // extra, so its type has to be one an Intent can carry. CLEAR_TOP clears any
                // activities above an existing ServiceDetailsActivity in the task instead of
                // stacking a new one on top.
                Intent intent  = new Intent(HisHomePageActivity.this, ServiceDetailsActivity.class);
                intent.putExtra("from", "HisHomePageActivity");
                // The position indexes ServiceTotalData directly. This matches the row because the
                // adapter was given this same list in the same order.
                intent.putExtra("productInfo", ServiceTotalData.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        lv_his_need.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging for demands, with the same rest-at-bottom rule as services, advancing
                // needStart by limits.
                if (needIsLastItem && scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        needStart += limits;
                        getNeedData(needStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the rows from firstVisibleItem through the visible count reach the
                // adapter's total.
                needIsLastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });

        lv_his_need.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the demand detail with the tapped demand bean as an extra, and uses the
                // same CLEAR_TOP behaviour as the service click.
                Intent intent  = new Intent(HisHomePageActivity.this, DemandDetailActivity.class);
                intent.putExtra("from", "HisHomePageActivity");
                intent.putExtra("demandInfo", needTotalData.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        lv_his_article.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging for articles, which advances articleStart by limits when the list rests
                // with its last row visible.
                if (articlesLastItem && scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        articleStart += limits;
                        getArticlesData(articleStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                articlesLastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });


        lv_his_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the article screen with only primitive extras. The id is converted to a
                // string, and the author name is a fixed text rather than the profile's nickname.
                Intent intent  = new Intent(HisHomePageActivity.this, ArticleDetailActivity.class);
                intent.putExtra("article_id",
                        String.valueOf(articleTotalData.get(position).getArticle().getArticleId()));
                intent.putExtra("article_title", articleTotalData.get(position).getArticle().getTitle());
                intent.putExtra("author_name", "活宝儿儿用户");
                startActivity(intent);
            }
        });


        lv_comments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging for evaluations, which advances commentStart by limits. The result is
                // sent as the page parameter.
                if (commentIsLastItem && scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        commentStart += limits;
                        getCommentsData(commentStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Same last-row test as the other lists, feeding commentIsLastItem.
                commentIsLastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
    }

    /**
     * Fetches the shown user's profile with no auth header and fills the header, section titles,
     * rating and badges. The screen changes only on a success status with retCode 0; otherwise the
     * layout's defaults remain.
     */
    private void initUserData() {
        Request.Builder requestBuilder = new Request.Builder().url("http://app-server.example/api/homepage/" + userId);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // The userModel field is replaced here on the worker thread, before the posted
                    // runnable reads it on the UI thread.
                    userModel = gson.fromJson(response.body().string(), UserModel.class);

                    if (userModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                tv_nickname.setText(userModel.getNickName());

                                // Seeds the follower count that follow and unfollow later adjust.
                                fansNum = userModel.getFansNum();
                                tv_fans_count.setText("粉丝 " + fansNum);
                                // The separator and follow icon are made visible only once a
                                // profile has loaded.
                                tv_line.setVisibility(View.VISIBLE);
                                iv_concern.setVisibility(View.VISIBLE);
                                tv_totalScore.setText("关注 " + userModel.getAttentionNum());
                                // Only the two exact sex values set an icon. Any other value
                                // leaves the layout's default image.
                                if ("男".equals(userModel.getSex())) {
                                    iv_sex.setImageResource(R.mipmap.man_all);
                                } else if ("女".equals(userModel.getSex())) {
                                    iv_sex.setImageResource(R.mipmap.women_all);
                                }
                                // Loads the avatar from the server root joined with the relative
                                // path in the profile. NO_CACHE skips Picasso's disk cache and
                                // fetches from the network, and the default user icon is shown
                                // while loading and on error.
                                Picasso.with(HisHomePageActivity.this).load(
                                        "http://app-server.example" + userModel.getAvtarUrl()).
                                        networkPolicy(NetworkPolicy.NO_CACHE).placeholder(
                                        R.mipmap.user_icon).error(R.mipmap.user_icon).transform(
                                        new Transformation() {
                                            @Override
                                            public Bitmap transform(Bitmap source) {
                                                // Crops the image to a round bitmap. When the helper
                                                // returns a different bitmap, the source is
                                                // recycled, as Picasso requires whenever a
                                                // transformation returns a new bitmap.
                                                Bitmap circleBitmap = ImageUtils.getRoundBitmap(source);
                                                if (circleBitmap != source) {
                                                    source.recycle();
                                                }
                                                return circleBitmap;
                                            }

                                            @Override
                                            public String key() {
                                                // Picasso adds this fixed key to its cache key to
                                                // tell this transformation's output apart.
                                                return "change";
                                            }
                                        }).into(iv_icon);

                                tv_help.setText("服务过" + userModel.getFinishedOrderNum() + "人");
                                // An empty or null description shows placeholder text. Both
                                // branches begin with two full-width spaces as a first-line
                                // indent.
                                if (TextUtils.isEmpty(userModel.getUserDescription())) {
                                    tv_description.setText("　　这个人很神秘，还没有填写个人简介");
                                } else {
                                    tv_description.setText("　　" + userModel.getUserDescription());
                                }


                                // Section titles use one prefix on another user's page and another
                                // on the viewer's own page, each followed by the count from the
                                // profile; for example, 3 products give "(3)".
                                if (!userId.equals(sp.getString("userId", ""))) {
                                    tv_his_service.setText("Ta的服务(" + userModel.getProductNum() + ")");
                                    tv_his_need.setText("Ta的需求(" + userModel.getDemandNum() + ")");
                                    tv_his_article.setText("Ta的文章(" + userModel.getArticleNum() + ")");
                                } else {
                                    tv_his_service.setText("我的服务(" + userModel.getProductNum() + ")");
                                    tv_his_need.setText("我的需求(" + userModel.getDemandNum() + ")");
                                    tv_his_article.setText("我的文章(" + userModel.getArticleNum() + ")");
                                }
                                tv_comment_count.setText("评论(" + userModel.getEvaluationNum() + ")");
                                // The rating is matched as text built from getStar() plus an empty
                                // string. A whole value such as 3.0 picks the three-level icon,
                                // while 0.0, any fractional value such as 3.5, or anything else
                                // falls to the first-level icon.
                                switch (userModel.getStar() + "") {
                                    case "0.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_one);
                                        break;
                                    case "1.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_one);
                                        break;
                                    case "2.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_two);
                                        break;
                                    case "3.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_three);
                                        break;
                                    case "4.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_four);
                                        break;
                                    case "5.0":
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_five);
                                        break;
                                    default:
                                        rb_service_lv.setImageResource(R.mipmap.grade_icon_one);
                                        break;
                                }

                                // Only an exactly empty skill name shows the unaccredited badge.
                                // Any other value, null included, shows the accredited one.
                                if ("".equals(userModel.getCertiSkillName())) {
                                    iv_professional_accreditation.setImageResource(R.mipmap.major_icon_no);
                                } else {
                                    iv_professional_accreditation.setImageResource(R.mipmap.major_icon);
                                }

                                // The identity badge follows the profile's certified flag.
                                if (userModel.isCertified()) {
                                    iv_dentity_authentication.setImageResource(R.mipmap.identity_icon);
                                } else {
                                    iv_dentity_authentication.setImageResource(R.mipmap.identity_icon_no);
                                }

                                // On another user's page the demand section and its divider are
                                // shown only if the viewer is logged in and their stored
                                // "certification" equals "pass". On the viewer's own page both are
                                // shown.
                                if (!userId.equals(sp.getString("userId", ""))) {
                                    if (isLogged()) {
                                        if ("pass".equals(sp.getString("certification", ""))) {
                                            line_his_demand.setVisibility(View.VISIBLE);
                                            rl_his_need.setVisibility(View.VISIBLE);
                                        } else {
                                            line_his_demand.setVisibility(View.GONE);
                                            rl_his_need.setVisibility(View.GONE);
                                        }
                                    } else {
                                        line_his_demand.setVisibility(View.GONE);
                                        rl_his_need.setVisibility(View.GONE);
                                    }
                                } else {
                                    line_his_demand.setVisibility(View.VISIBLE);
                                    rl_his_need.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    @Override
    protected void initView() {

        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);

        tv_help = (TextView) findViewById(R.id.tv_help);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);

        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);

        tv_line = (TextView) findViewById(R.id.tv_line);

        tv_totalScore = (TextView) findViewById(R.id.tv_totalScore);

        iv_concern = (ImageView) findViewById(R.id.iv_concern);

        tv_description = (TextView) findViewById(R.id.tv_description);

        rl_his_service = (RelativeLayout) findViewById(R.id.rl_his_service);
        rl_his_need = (RelativeLayout) findViewById(R.id.rl_his_need);
        rl_his_article = (RelativeLayout) findViewById(R.id.rl_his_article);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);

        iv_show_his_service = (ImageView) findViewById(R.id.iv_show_his_service);
        iv_show_his_need = (ImageView) findViewById(R.id.iv_show_his_need);
        iv_show_his_article = (ImageView) findViewById(R.id.iv_show_his_article);
        iv_show_comment = (ImageView) findViewById(R.id.iv_show_comment);

        // The three section lists bound here, together with lv_comments below, receive their
        // adapters in the initHis...List methods.
        lv_his_service = (ListView) findViewById(R.id.lv_his_service);
        lv_his_need = (ListView) findViewById(R.id.lv_his_need);
        lv_his_article = (ListView) findViewById(R.id.lv_his_article);

        tv_his_service = (TextView) findViewById(R.id.tv_his_service);
        tv_his_need = (TextView) findViewById(R.id.tv_his_need);
        tv_his_article = (TextView) findViewById(R.id.tv_his_article);

        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);

        btn_contact = (Button) findViewById(R.id.btn_contact);


        rb_service_lv = (ImageView) findViewById(R.id.rb_service_lv);


        lv_comments = (ListView) findViewById(R.id.lv_comments);

        iv_dentity_authentication =
                (ImageView) findViewById(R.id.iv_dentity_authentication);
        iv_professional_accreditation =
                (ImageView) findViewById(R.id.iv_professional_accreditation);

        // Divider views are looked up as plain Views. The expand and collapse handlers show and
        // hide them along with their lists, and the demand visibility rules in initUserData use
        // line_his_demand.
        line_his_demand = findViewById(R.id.line_his_demand);
        line_article = findViewById(R.id.line_article);
        line_demand = findViewById(R.id.line_demand);
        line_service = findViewById(R.id.line_service);
    }
}
