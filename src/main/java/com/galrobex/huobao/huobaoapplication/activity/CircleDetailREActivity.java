/*
 * Shows one circle's header (avatar, name, article count, intro that can be expanded) above three
 * tabs: latest articles, hot articles and members. The circle arrives as a Serializable
 * "circleInfo" extra, and its id is kept in circle_id for the tab fragments and the write-article
 * screen. initData must run before initView, because the pager adapter is built from the titles
 * and fragments lists it fills. The message icon and the publish button both lead to the login
 * screen when no one is logged in.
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
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FragmentsPagerAdapter;
import com.galrobex.huobao.huobaoapplication.fragment.CircleArticleListFragment;
import com.galrobex.huobao.huobaoapplication.fragment.CircleMemberListFragment;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailREActivity extends YYBaseActivity {

    private ImageView iv_back;
    private ImageView iv_msgIcon;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_article_count;
    private ImageView iv_publish;
    private TextView tv_intro;
    private ImageView iv_arrow;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();
    /**
     * Order must match the fragment order in initData: two article lists, then members.
     */
    private String[] allTitle = new String[]{"最新","最热","成员"};


    private int circle_id;
    private MyCircleModel.CirclesBean circleInfo;
    /**
     * Toggled by iv_arrow; false means the intro is limited to two lines once the arrow has been
     * used.
     */
    private boolean isExpanded = false;
    private ImageView iv_msgDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail_re);
        // Precondition: the starting intent must carry extras with a "circleInfo"
        // MyCircleModel.CirclesBean, otherwise this line throws.
        circleInfo = (MyCircleModel.CirclesBean) getIntent().getExtras().getSerializable("circleInfo");
        circle_id =circleInfo.getCircle().getId();
        setColor(this,getResources().getColor(R.color.popup_hide_word));
        initData();
        initView();
        initCircleInfo();
        setListener();
        addMsgNoticeReceiver();

    }


    private void initData() {
        // Copies the fixed titles into the list the pager adapter reads.
        for (int i = 0; i < allTitle.length; i++) {
            titles.add(allTitle[i]);
        }
        Bundle latestBundle = new Bundle();
        latestBundle.putInt("circle_id",circle_id);
        latestBundle.putString("order_type","latest");
        // Both article tabs use the same fragment class with the same circle id and differ only in
        // order_type, "latest" or "hot".
        fragments.add(CircleArticleListFragment.newInstance(latestBundle));
        Bundle hotBundle = new Bundle();
        hotBundle.putInt("circle_id",circle_id);
        hotBundle.putString("order_type","hot");
        fragments.add(CircleArticleListFragment.newInstance(hotBundle));
        // The member tab takes the id directly instead of through a Bundle.
        fragments.add(CircleMemberListFragment.newInstance(circle_id));
    }


    @Override
    protected void onDestroy() {
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        if(iv_msgDot.getVisibility()== View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_article_count = (TextView) findViewById(R.id.tv_article_count);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Uses the titles and fragments lists filled by initData, which ran earlier in onCreate.
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(),titles,fragments));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    startActivity(new Intent(getApplicationContext(),IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(),YYLoginActivity.class));
                }
            }
        });
        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(CircleDetailREActivity.this,WriteArticleActivity.class);
                    // The id is sent as a String extra; for example, circle_id 12 becomes "12".
                    intent.putExtra("circle_id",String.valueOf(circle_id));
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CircleDetailREActivity.this,YYLoginActivity.class));
                }
            }
        });
        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isExpanded) {
                    // Collapsing returns the intro to two lines and switches the arrow icon.
                    tv_intro.setMaxLines(2);
                    iv_arrow.setImageResource(R.mipmap.shaixuan_l);
                    isExpanded = false;
                } else {
                    // Integer.MAX_VALUE removes the line limit so the full description shows.
                    tv_intro.setMaxLines(Integer.MAX_VALUE);
                    iv_arrow.setImageResource(R.mipmap.shaixuan_h);
                    isExpanded = true;
                }
            }
        });
    }
    private void initCircleInfo() {
        // The avatar URL is a path appended to the host; the same image is used as placeholder and
        // on load error.
        Picasso.with(this).load("http://backend.example" + circleInfo.getCircle().getAvatarUrl()).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv_icon);
        tv_title.setText(circleInfo.getCircle().getName());
        // The follower part is always "0"; for example, 5 articles give "0人关注 · 5篇文章".
        tv_article_count.setText("0人关注"+" · "+circleInfo.getCountOfArticle()+"篇文章");
        tv_intro.setText(circleInfo.getCircle().getDescription());
    }
}
