/*
 * Message center with two pages, chat conversations and system messages, switched either by
 * swiping a ViewPager or by two segment buttons. onCreate registers the message notice receiver,
 * opens the "loginUser" preferences, and builds the views, fragments and listeners once. onResume
 * retries the IM login whenever the "loginIM" preferences do not record "success" and the user is
 * logged in. The login callback writes "success" or "fail" there for later resumes to check. A red
 * dot tracks unread messages in the "admin" conversation. It is refreshed on resume, on each
 * incoming notice, and when the system message page calls back.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.YYPagerAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.ConversationListFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SystemMessageFragment;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class IMMsgActivity extends YYBaseActivity {


    private ImageView iv_back;
    private TextView btn_message;
    private TextView btn_system_message;
    private ViewPager viewpager_yy;
    /**
     * Page order is fixed by initFragmentsList: index 0 is conversations, index 1 is system
     * messages. The segment buttons rely on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView iv_red_dot;
    private SystemMessageFragment systemMessageFragment;
    private ConversationListFragment conversationListFragment;
    /**
     * The "loginUser" preferences, read in onResume for the IM user name and password.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_immsg);
        setColor(this, getResources().getColor(R.color.popup_hide_word));

        addMsgNoticeReceiver();
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);

        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context mContext, Intent intent) {
        refreshDot();
    }


    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences loginIM = getSharedPreferences("loginIM", MODE_PRIVATE);
        // "not" stands for no recorded attempt. Any value other than "success", including "fail",
        // triggers another login on this resume.
        String state = loginIM.getString("state", "not");

        if (!"success".equals(state) && isLogged()) {
            // Missing credentials fall back to empty strings and are passed to the login
            // unchanged.
            String imUserName = sp.getString("imUserName", "");
            String imUserPassword = sp.getString("imUserPassword", "");
            logginIM(imUserName, imUserPassword);
        }

        // The login finishes later through its callback, so this refresh can still see the
        // conversation state from before the login.
        refreshDot();
    }


    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the conversation page.
                viewpager_yy.setCurrentItem(0, true);
            }
        });

        btn_system_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_yy.setCurrentItem(1, true);
            }
        });

        viewpager_yy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected segment gets the filled background and white text and is made
                // unclickable. The other segment returns to the outlined style with black text and
                // can be tapped again. Positions other than 0 and 1 are ignored.
                switch (position) {
                    case 0:
                        btn_system_message.setBackgroundResource(R.drawable.yy_right_btn_unselected);
                        btn_system_message.setTextColor(Color.BLACK);
                        btn_system_message.setClickable(true);
                        btn_message.setBackgroundResource(R.drawable.yy_left_btn_selected);
                        btn_message.setTextColor(Color.WHITE);
                        btn_message.setClickable(false);
                        break;
                    case 1:
                        btn_message.setBackgroundResource(R.drawable.yy_left_btn_unselected);
                        btn_message.setTextColor(Color.BLACK);
                        btn_message.setClickable(true);
                        btn_system_message.setBackgroundResource(R.drawable.yy_right_btn_selected);
                        btn_system_message.setTextColor(Color.WHITE);
                        btn_system_message.setClickable(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_message = (TextView) findViewById(R.id.btn_message);
        btn_system_message = (TextView) findViewById(R.id.btn_system_message);
        viewpager_yy = (ViewPager) findViewById(R.id.viewpager_yy);
        iv_red_dot = (ImageView) findViewById(R.id.iv_red_dot);

        // Must follow the lookup of iv_red_dot, which refreshDot writes to.
        refreshDot();

        // Fills the fragments list before the adapter below receives it.
        initFragmentsList();

        YYPagerAdapter yyPagerAdapter = new YYPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager_yy.setAdapter(yyPagerAdapter);

    }


    /**
     * Example: 3 unread admin messages show the dot, and 0 hide it. If the client has no "admin"
     * conversation, the dot keeps its current visibility.
     */
    public void refreshDot() {
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation("admin");
        if (emConversation != null) {
            if (emConversation.getUnreadMsgCount() == 0) {
                iv_red_dot.setVisibility(View.GONE);
            } else {
                iv_red_dot.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initFragmentsList() {
        // Clearing first keeps repeated calls from piling duplicate pages onto the list.
        fragments.clear();
        conversationListFragment = new ConversationListFragment();
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // Opens the chat with the tapped conversation's user name passed as the "userId"
                // extra.
                startActivity(new Intent(IMMsgActivity.this, ChatActivity.class)
                        .putExtra("userId", conversation.getUserName()));
            }
        });
        fragments.add(conversationListFragment);

        systemMessageFragment = new SystemMessageFragment();
        // Lets the system message page ask this activity to recompute the dot, for example after
        // its messages change.
        systemMessageFragment.refreshYYDot(new SystemMessageFragment.RefreshDotCallback() {
            @Override
            public void callback() {
                refreshDot();
            }
        });
        fragments.add(systemMessageFragment);
    }

    //IM模块登录
    private void logginIM(final String imUserName, final String imUserPassword) {
        EMClient.getInstance().login(imUserName, imUserPassword, new EMCallBack() {//回调
            @Override
            public void onSuccess() {

                // Loads groups and conversations after a successful login, so the conversation
                // list and refreshDot can find them.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                SharedPreferences loginIM = getSharedPreferences("loginIM", MODE_PRIVATE);
                SharedPreferences.Editor edit = loginIM.edit();
                // commit writes synchronously, so the state is stored before the callback returns.
                edit.putString("state", "success");
                edit.commit();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                SharedPreferences loginIM = getSharedPreferences("loginIM", MODE_PRIVATE);
                SharedPreferences.Editor edit = loginIM.edit();
                // Recording "fail" makes the next onResume try to log in again.
                edit.putString("state", "fail");
                edit.commit();

                // The Toast is posted through runOnUiThread, so it shows on the UI thread whatever
                // thread this callback runs on.
                IMMsgActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IMMsgActivity.this, "IM模块登录异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


}
