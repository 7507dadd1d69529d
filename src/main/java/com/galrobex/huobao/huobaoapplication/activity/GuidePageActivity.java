/*
 * Shows a three-page swipe guide built from the pages array, one centred text view per page. The
 * start button is revealed only on the last page; it opens the main screen and closes the guide.
 * The adapter creates page views as they are needed and removes them in destroyItem.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 首次启动的引导页，最后一页的按钮进入主界面。
 */
public class GuidePageActivity extends AutoLayoutActivity {
    private ViewPager viewPager;
    private Button btn_start;
    /**
     * The page count and the last-page test both come from this array's length.
     */
    private String[] pages = {"找服务，就在身边", "发需求，高手来帮", "交朋友，一起活动"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btn_start = (Button) findViewById(R.id.btn_start);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView textView = new TextView(GuidePageActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(24);
                textView.setText(pages[position]);
                // The new view has to be added to the container here, because the pager does not
                // add it.
                container.addView(textView);
                return textView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected runs only on page changes, so until the first swipe the button
                // keeps whatever visibility the layout gives it.
                btn_start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes the guide, so Back from the main screen does not return to it.
                startActivity(new Intent(GuidePageActivity.this, YYHomeMainActivity.class));
                finish();
            }
        });
    }
}
