/*
 * Pages through a fixed list of prebuilt views for viewing large images. Each page is the list's
 * own view, added to the pager when shown and removed when released, so views are reused instead
 * of recreated.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 查看大图
 */
public class BigImagePagerAdapter extends PagerAdapter {

    private List<? extends View> imageViews;

    public BigImagePagerAdapter(List<? extends View> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
