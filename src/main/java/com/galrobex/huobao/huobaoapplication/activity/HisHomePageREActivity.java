/*
 * Shows another user's public profile, chosen by the "userId" intent extra, and lets the logged-in
 * user follow, unfollow or chat with that user. onCreate binds the views, starts an asynchronous
 * load of the profile and wires the click handlers. When that load succeeds, the header fields,
 * badges and the tabbed pager of fragments are filled on the UI thread. Follow state lives in
 * isAttentioned and the fan count in fansNum; both are seeded from server replies and then changed
 * locally by the follow and unfollow callbacks, always on the UI thread. The logged-in user's id
 * and bearer token come from the "loginUser" preferences.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FragmentsPagerAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.HisActivityFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HisCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HisDemandFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HisServiceFragment;
import com.galrobex.huobao.huobaoapplication.model.AttentionStateModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.hyphenate.easeui.utils.GlideCircleTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HisHomePageREActivity extends YYBaseActivity {

    private ImageView iv_back;
    private ImageView iv_icon;
    private TextView tv_nickname, tv_line, tv_fans_count, tv_totalScore, tv_description,tv_help_count;
    private ImageView iv_sex,rb_service_lv;
    private Button btn_contact;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel to fragments: the title at index i labels the fragment at index i. Both lists are
     * only appended to, so they must be filled once per activity instance.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentsPagerAdapter fragmentsPagerAdapter;
    private ImageView iv_identity_authentication;
    private ImageView iv_professional_accreditation;
    /**
     * Null until initUserData parses a reply; it is assigned on the OkHttp callback thread before
     * the UI runnable that reads it is posted.
     */
    private UserModel userModel;
    /**
     * Fan count shown in tv_fans_count; seeded from the profile reply and then moved by one per
     * successful follow or unfollow, without refetching.
     */
    private int fansNum;
    /**
     * Holds the logged-in user's "userId", "token" and "certification" values, which this screen
     * reads.
     */
    private SharedPreferences sp;
    /**
     * Id of the profile being viewed; compared with the stored own id to block following or
     * contacting oneself.
     */
    private String userId;
    /**
     * One client is shared by all four requests, so they reuse its connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient;
    private ImageView iv_concern;
    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_home_page_re);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        userId = getIntent().getStringExtra("userId");
        initView();
        // Views must already be bound here, because the load's callback writes straight into them.
        initUserData();
        setListener();

        // Registers the receiver whose broadcasts reach onIMMsgReceiver; it is removed again in
        // onDestroy.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onResume() {
        // 设置消息通知红点可见性
        if (isLogged())
            YYUtils.showRedDot(iv_msgDot);

        super.onResume();
        // Re-queries follow state on every return to this screen, so the icon and isAttentioned
        // reflect the server's current answer for own id and viewed id.
        if (isLogged())
            getAttentionState(sp.getString("userId", null), userId);
    }

    /**
     * Called for incoming chat message broadcasts; it only reveals a hidden red dot, and
     * YYUtils.showRedDot resets its state on the next resume.
     */
    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the receiver does not outlive the activity.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        tv_help_count = (TextView) findViewById(R.id.tv_help_count);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_line = (TextView) findViewById(R.id.tv_line);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
        tv_totalScore = (TextView) findViewById(R.id.tv_totalScore);
        iv_concern = (ImageView) findViewById(R.id.iv_concern);
        tv_description = (TextView) findViewById(R.id.tv_description);
        rb_service_lv = (ImageView) findViewById(R.id.rb_service_lv);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        iv_identity_authentication = (ImageView) findViewById(R.id.iv_dentity_authentication);
        iv_professional_accreditation = (ImageView) findViewById(R.id.iv_professional_accreditation);
    }

    @Override
    protected void setListener() {
        // The message icon opens the message list for logged-in users and the login screen
        // otherwise.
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
        // The current isAttentioned decides whether a tap sends unfollow or follow. Until
        // getAttentionState has answered, the flag is false, so a first tap sends a follow.
        iv_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((isLogged())) {

                    // The "" default means a missing stored id cannot match the viewed profile id.
                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(HisHomePageREActivity.this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isAttentioned) {
                            unfollow(sp.getString("userId", null), userId);
                        } else
                            payAttention(sp.getString("userId", null), userId);
                    }
                } else {
                    startActivity(new Intent(HisHomePageREActivity.this, YYLoginActivity.class));
                }

            }
        });


        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((isLogged())) {

                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(HisHomePageREActivity.this, "无法联系自己", Toast.LENGTH_SHORT).show();
                    } else {
                        // Caches the other user's nickname under their id so the chat screen can
                        // show it. commit writes synchronously, so the entry is stored before
                        // ChatActivity starts. If the profile has not loaded yet, no name is
                        // stored but the chat still opens.
                        SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", MODE_PRIVATE);  //聊天用户信息缓存
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        if (userModel != null) {
                            mEditor.putString(userId, userModel.getNickName());
                        }

                        mEditor.commit();      //保存对方昵称，供聊天界面显示

                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(HisHomePageREActivity.this, YYLoginActivity.class));
                }

            }
        });
    }

    /**
     * 关注
     */
    private void payAttention(String form_user_id, String to_user_id) {
        // The body is empty because both ids travel in the path: follower "7" and followee "42"
        // give .../attention/7/add/42.
        String path = String.format("https://app-server.example/api/attention/%s/add/%s", form_user_id, to_user_id);
        RequestBody requestBodyPost = new FormBody.Builder()
                .build();

        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path)
                .post(requestBodyPost)
                .build();

        // Callbacks run on OkHttp's worker thread, so every view change below is posted through
        // runOnUiThread.
        mOkHttpClient.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only the status code is used, so the body is released at once; code() still
                // answers after close.
                response.close();
                // On success the UI is updated locally: the followed icon is shown, the flag is
                // set and the count goes up by one, e.g. 10 becomes 11.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.yiguanzhu);
                            isAttentioned = true;
                            ++fansNum;
                            tv_fans_count.setText("粉丝" + fansNum);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HisHomePageREActivity.this, "关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollow(String form_user_id, String to_user_id) {
        String[] toUserIdsArray = {to_user_id};
        List<String> toUserIds= new ArrayList<String>();

        // Wrapping the id in quotes makes ArrayList.toString produce a JSON array. For id 42 the
        // body is ["42"], sent as Url.JSON to the cancel path of the follower.
        toUserIds.add("\""+to_user_id+"\"");

        String path = String.format("https://app-server.example/api/attention/%s/cancel/", form_user_id);
        RequestBody requestBody = RequestBody.create(Url.JSON, toUserIds.toString());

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
                // This mirrors payAttention: the unfollowed icon is shown, the flag is cleared and
                // the count drops by one, e.g. 11 becomes 10.
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.guanzhu);
                            isAttentioned = false;
                            --fansNum;
                            tv_fans_count.setText("粉丝" + fansNum);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HisHomePageREActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    /**
     * 查看关注状态
     */
    private boolean isAttentioned = false;

    /**
     * Asks the server whether the first id follows the second, using the stored bearer token.
     * onResume passes the own id first and the viewed id second.
     */
    private void getAttentionState(String form_user_id, String to_user_id) {
        String path = String.format("https://app-server.example/api/attention/%s/%s", form_user_id, to_user_id);

        Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);

        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // string() reads and closes the body, so only the non-success branch needs an
                    // explicit close.
                    final AttentionStateModel attentionStateModel = gson.fromJson(response.body().string(), AttentionStateModel.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Icon and flag are set together, so the click handler's choice
                            // matches what the user sees.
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
     * 网络获取数据
     */
    private void initUserData() {
        // Fetched without an Authorization header; unlike the follow calls it does not depend on a
        // stored token.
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
                    userModel = gson.fromJson(response.body().string(), UserModel.class);
                    // Any retCode other than 0 leaves the screen as laid out, with no header data
                    // and no tabs.
                    if (userModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply can arrive after the activity is destroyed; views are
                                // then left alone, and Glide.with would reject a destroyed
                                // activity.
                                if (isDestroyed()) {
                                    return;
                                }
                                tv_nickname.setText(userModel.getNickName());
                                fansNum = userModel.getFansNum();
                                tv_fans_count.setText("粉丝 " + fansNum);
                                tv_line.setVisibility(View.VISIBLE);
                                iv_concern.setVisibility(View.VISIBLE);
                                tv_totalScore.setText("关注 " + userModel.getAttentionNum());
                                // Sex values other than these two leave the layout's default icon
                                // in place.
                                if ("男".equals(userModel.getSex())) {
                                    iv_sex.setImageResource(R.mipmap.man_all);
                                } else if ("女".equals(userModel.getSex())){
                                    iv_sex.setImageResource(R.mipmap.women_all);
                                }

                                // The server returns a relative avatar path that is appended to
                                // the host. While loading or on failure the default user icon is
                                // shown, and the image is cropped round.
                                Glide.with(HisHomePageREActivity.this)
                                        .load("http://app-server.example" + userModel.getAvtarUrl())
                                        .placeholder(R.mipmap.user_icon)
                                        .error(R.mipmap.user_icon)
                                        .transform(new GlideCircleTransform(HisHomePageREActivity.this))
                                        .into(iv_icon);

                                tv_help_count.setText("服务过"+userModel.getFinishedOrderNum()+"人");

                                // Full-width spaces indent the first line. A null or empty
                                // description gets the fallback text.
                                if(TextUtils.isEmpty(userModel.getUserDescription())){
                                    tv_description.setText("　　这个人很神秘，还没有填写个人简介");
                                }else {
                                    tv_description.setText("　　" + userModel.getUserDescription());
                                }
                                // Matches on the string form of the star value, so only whole
                                // ratings pick a specific icon. For example, 3.0 gives "3.0" and
                                // the three-star icon, while 3.5 gives "3.5" and falls to the
                                // default one-star icon, as do 0.0 and out-of-range values.
                                switch (userModel.getStar() + "") {
                                    case "0.0":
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



                                // Only an exact empty skill name shows the uncertified icon; any
                                // other value, null included, shows the certified one.
                                if ("".equals(userModel.getCertiSkillName())) {
                                    iv_professional_accreditation.setImageResource(R.mipmap.major_icon_no);
                                } else {
                                    iv_professional_accreditation.setImageResource(R.mipmap.major_icon);
                                }
                                if (userModel.isCertified()) {
                                    iv_identity_authentication.setImageResource(R.mipmap.identity_icon);
                                } else {
                                    iv_identity_authentication.setImageResource(R.mipmap.identity_icon_no);
                                }
                                // Each path here builds the four-tab layout that includes the
                                // demand tab.
                                if (!userId.equals(sp.getString("userId", ""))) {

                                    if (YYUtils.isLogged(HisHomePageREActivity.this)) {
                                        if ("pass".equals(sp.getString("certification", ""))) {
                                            initTabsAndFragments(true);
                                        } else {
                                            initTabsAndFragments(true);
                                        }
                                    } else {
                                        initTabsAndFragments(true);
                                    }
                                } else {
                                    initTabsAndFragments(true);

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

    /**
     * Builds the tab titles from counts in userModel, so it requires a loaded profile. For
     * example, productNum 3 gives "服务(3)". Each fragment is given the viewed userId. With
     * demandVisible there are four tabs including demands; otherwise there are three.
     */
    private void initTabsAndFragments(boolean demandVisible) {
        if (demandVisible) {
            titles.add("服务(" + userModel.getProductNum() + ")");
            titles.add("需求(" + userModel.getDemandNum() + ")");
            titles.add("活动(" + userModel.getArticleNum() + ")");
            titles.add("评论(" + userModel.getEvaluationNum() + ")");

            fragments.add(HisServiceFragment.newInstance(userId));
            fragments.add(HisDemandFragment.newInstance(userId));
            fragments.add(HisActivityFragment.newInstance(userId));
            fragments.add(HisCommentFragment.newInstance(userId));

        } else {
            titles.add("服务(" + userModel.getProductNum() + ")");
            titles.add("文章(" + userModel.getArticleNum() + ")");
            titles.add("评论(" + userModel.getEvaluationNum() + ")");

            fragments.add(HisServiceFragment.newInstance(userId));
            fragments.add(HisActivityFragment.newInstance(userId));
            fragments.add(HisCommentFragment.newInstance(userId));
        }
        // The adapter is created only after both lists are complete. setupWithViewPager then
        // creates one tab per adapter page, labelled with the titles the adapter reports.
        fragmentsPagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), titles,
                fragments);
        viewPager.setAdapter(fragmentsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

}
