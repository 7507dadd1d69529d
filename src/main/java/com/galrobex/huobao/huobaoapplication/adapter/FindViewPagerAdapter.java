/*
 * Reports Integer.MAX_VALUE pages whenever there is at least one image and maps page p to image p
 * modulo the image count, so with 3 images page 7 shows image 1. Pages own no views:
 * instantiateItem moves the shared ImageView into the pager and destroyItem leaves it where it is.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 无限循环的图片轮播：页数很大，第position页显示第 position % 图片数 张图片
 */
public class FindViewPagerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;

    public FindViewPagerAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages, which also keeps instantiateItem from taking a modulo by
        // zero.
        return imageViews.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position % imageViews.size());
        // 图片少时同一个ImageView会被相邻的页重复使用，先从原来的父布局移除
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
