/*
 * Pages a fixed list of fragments in a ViewPager with no tab titles: page N is the fragment at
 * index N of the list handed to the constructor, which is kept by reference.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 不带标题的Fragment页
 */
public class YYPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public YYPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
