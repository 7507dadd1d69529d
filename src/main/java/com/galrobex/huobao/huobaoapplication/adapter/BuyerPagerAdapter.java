/*
 * Buyer-side name for FragmentsPagerAdapter that adds nothing: titles and fragments pass straight
 * through.
 */
package com.galrobex.huobao.huobaoapplication.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BuyerPagerAdapter extends FragmentsPagerAdapter {

    public BuyerPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm, titles, fragments);
    }
}
