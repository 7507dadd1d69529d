/*
 * Full-screen image viewer that pages through server image paths. The paths come from the intent
 * extra "bigImagePaths", and paging starts at "imgPosition", which defaults to 0. Each path gets
 * its own zoomable EasePhotoView loaded by Picasso. The list of views is handed to
 * BigImagePagerAdapter and shown in a ViewPagerFixed.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.BigImagePagerAdapter;
import com.galrobex.huobao.huobaoapplication.view.ViewPagerFixed;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends AutoLayoutActivity {

    private ViewPagerFixed bigImageViewPager;
    private BigImagePagerAdapter bigImagePagerAdapter;
    private List<EasePhotoView> imageViews;
    private String[] bigImagePaths;
    private int imgPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        Intent intent = getIntent();
        // The caller must supply extras with this array; the paths are relative and get the server
        // base address prepended when loaded.
        bigImagePaths = intent.getExtras().getStringArray("bigImagePaths");
        imgPosition = intent.getIntExtra("imgPosition",0);
        initView();
    }

    private void initView() {
        bigImageViewPager = (ViewPagerFixed) findViewById(R.id.bigImageViewPager);
        initImages();
    }

    private void initImages() {
        imageViews = new ArrayList<>();

        // One view is built per path before paging starts, so five paths create five views up
        // front.
        for (int i=0;i<bigImagePaths.length;i++){

            EasePhotoView imageView = new EasePhotoView(this);

            Picasso.with(this).load("http://api.example"+bigImagePaths[i]).placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(imageView);

            imageViews.add(imageView);
        }

        bigImagePagerAdapter = new BigImagePagerAdapter(imageViews);
        bigImageViewPager.setAdapter(bigImagePagerAdapter);
        // Set after the adapter so the index names an existing page; with three paths and
        // imgPosition 2, the third image shows first.
        bigImageViewPager.setCurrentItem(imgPosition);
    }
}
