/*
 * Shows the seller's orders as five swipeable tabs in a ViewPager bound to a TabLayout: all,
 * awaiting payment, awaiting service, in service and awaiting review. A message icon leads to the
 * message center or, when logged out, to login. The starting tab comes from the "position" extra
 * in onCreate. Each onResume rebuilds the title and fragment lists, the views, the adapter and the
 * listeners in that order, then registers the message notice receiver, which is removed in
 * onDestroy. The selected tab index survives these rebuilds through inPosition.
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
import com.galrobex.huobao.huobaoapplication.adapter.SellerPagerAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListAllFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListInServiceFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListUnCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListUnPayFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListUnServiceFragment;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.util.ArrayList;
import java.util.List;

public class IAmSellerActivity extends YYBaseActivity {

    private ImageView iv_msgIcon;
    private ImageView iv_msgDot;
    private ImageView iv_back;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SellerPagerAdapter sellerPagerAdapter;

    private List<Fragment> fragments;
    private List<String> mTitles;
    /**
     * Current tab index. It is seeded from the intent and updated on each swipe or tab tap, and
     * ViewPager clamps it into the range of the five pages.
     */
    private int inPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_seller);
        setColor(this, getResources().getColor(R.color.popup_hide_word));

        // Defaults to 0, the "all" tab, when the caller supplies no position.
        inPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context mContext, Intent intent) {
        // Turns the dot on only when it is GONE; other visibility states are not touched.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // initData must precede initView because the adapter is built from mTitles and fragments.
        // setListener must follow initView because it uses the views found there.
        initData();
        initView();
        setListener();

        // The red dot helper runs only when a user is logged in.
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
        // Rebuilt on each resume, with indexes matching mTitles one for one. For example, index 3
        // is the in-service list under the in-service title.
        fragments = new ArrayList<>();
        fragments.add(new SeleListAllFragment());
        fragments.add(new SeleListUnPayFragment());
        fragments.add(new SeleListUnServiceFragment());
        fragments.add(new SeleListInServiceFragment());
        fragments.add(new SeleListUnCommentFragment());
    }

    private void initTitles() {
        // Differs from the buyer screen at index 3, where the seller sees an in-service stage
        // instead of an awaiting-confirmation one.
        mTitles = new ArrayList<>();
        mTitles.add("全部");
        mTitles.add("待支付");
        mTitles.add("待服务");
        mTitles.add("服务中");
        mTitles.add("待评价");
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the icon opens the login screen instead.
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
                // Stored so the pager rebuilt in the next onResume lands on this tab.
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

        // Each resume replaces the adapter and its fragments with new instances.
        sellerPagerAdapter = new SellerPagerAdapter(getSupportFragmentManager(), mTitles, fragments);
        viewPager.setAdapter(sellerPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Moves to the remembered tab without animation.
        viewPager.setCurrentItem(inPosition, false);
    }
}
