/*
 * Supplies the tab fragments to a pager in list order, and their titles to a tab strip; the list
 * is held as given, so its order decides the tab order.
 */
package com.beldedex.ottt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beldedex.ottt.fragment.BaseFragments;

import java.util.List;

/**
 * Pager adapter over the tab fragments; each tab is titled by its fragment's getTitle().
 */
public class MainAdapter extends FragmentPagerAdapter {

    private final List<BaseFragments> fragments;

    public MainAdapter(FragmentManager fm, List<BaseFragments> fragments) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment names its own tab, and PagerSlidingTabStrip shows these titles as tab
        // text.
        return fragments.get(position).getTitle();
    }
}
