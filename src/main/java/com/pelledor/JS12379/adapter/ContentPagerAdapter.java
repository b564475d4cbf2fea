/*
 * Supplies a ViewPager with fragment pages and their tab titles from two parallel lists held by
 * reference. getItem and getPageTitle both index the same position, but getCount takes only the
 * fragment list's size, so the title list needs at least as many entries as the fragment list.
 */
package com.pelledor.JS12379.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的分页适配器：第 i 页为 fragments[i]，标题为 titles[i]（供 TabLayout 使用）。
 */
public class ContentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public ContentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
