/*
 * Feeds a ViewPager with pages from a caller-owned fragment list, which is kept by reference. The
 * page count follows the list's size, and the superclass's FragmentManager handling decides when
 * getItem is called to create a page.
 */
package com.pelledor.JS12379.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主页各标签页的适配器，第 i 页为列表中第 i 个 Fragment。
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
