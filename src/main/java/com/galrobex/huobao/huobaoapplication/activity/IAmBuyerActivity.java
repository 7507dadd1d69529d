/*
 * Shows the buyer's orders as five swipeable tabs in a ViewPager tied to a TabLayout: all,
 * awaiting payment, awaiting service, awaiting confirmation and awaiting review. A message icon
 * opens the message center when logged in, or the login screen otherwise. onCreate only reads the
 * starting tab from the "position" extra. Every onResume rebuilds the titles, fragments, views,
 * adapter and listeners, then registers the message notice receiver, which onDestroy removes.
 * inPosition keeps the selected tab across these rebuilds, so returning to the screen reopens the
 * last tab shown.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.BuyerPagerAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListAllFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnConfirmFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnPayFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnServiceFragment;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.ArrayList;
import java.util.List;

public class IAmBuyerActivity extends YYBaseActivity {


    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;
    private ImageView iv_back;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BuyerPagerAdapter buyerPagerAdapter;

    private List<Fragment> fragments;
    private List<String> mTitles;
    /**
     * Index of the tab to show when the pager is rebuilt. It starts from the intent extra and then
     * follows every page selection; ViewPager clamps values outside 0 to 4.
     */
    private int inPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_buyer);
        setColor(this, getResources().getColor(R.color.popup_hide_word));

        // Read only once, here; from then on onPageSelected keeps it current. For example, a
        // position extra of 2 opens on the awaiting-service tab.
        inPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context mContext, Intent intent) {
        // Only a GONE dot is switched on; a dot that is already VISIBLE or INVISIBLE is left as it
        // is.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Order matters: initView hands mTitles and fragments to the adapter, so initData must run
        // first. setListener attaches to views that initView has just looked up.
        initData();
        initView();
        setListener();

        // The dot helper is only consulted for a logged-in user; otherwise the dot keeps whatever
        // state the layout gave it.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        addMsgNoticeReceiver();
        super.onResume();
    }



    private void initData() {
        initTitles();
        initFragments();
    }


    private void initFragments() {
        // A fresh list is made on every resume, and its order matches mTitles, so each title sits
        // over its own order list.
        fragments = new ArrayList<>();
        fragments.add(new BuyListAllFragment());
        fragments.add(new BuyListUnPayFragment());
        fragments.add(new BuyListUnServiceFragment());
        fragments.add(new BuyListUnConfirmFragment());
        fragments.add(new BuyListUnCommentFragment());
    }

    private void initTitles() {
        mTitles = new ArrayList<>();
        mTitles.add("全部");
        mTitles.add("待支付");
        mTitles.add("待服务");
        mTitles.add("待确认");
        mTitles.add("待评价");
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login instead of the message center.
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

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Remembered so the next rebuild in onResume reopens this tab rather than the
                // intent's original one.
                inPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initView() {
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // A new adapter over new fragment instances is created on each resume.
        buyerPagerAdapter = new BuyerPagerAdapter(getSupportFragmentManager(), mTitles, fragments);
        viewPager.setAdapter(buyerPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // false jumps to the tab without a scroll animation.
        viewPager.setCurrentItem(inPosition, false);
    }

}
