/*
 * Supplies a list of fragments as pages to a ViewPager. setFragments swaps that list, first
 * removing every old fragment from the FragmentManager and running the removal at once, then
 * notifying the pager; because getItemPosition reports POSITION_NONE, every page is rebuilt from
 * the new list.
 */
package com.obvadex.obvadex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragment适配器
 */

public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * Leaves fragments null, so getCount throws until setFragments supplies a list.
     */
    public FragmentPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        fragmentManager = supportFragmentManager;
    }

    public FragmentPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> fragments) {
        super(supportFragmentManager);
        this.fragmentManager = supportFragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {// 总个数
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {// 获得相应的Fragment
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {// 返回 POSITION_NONE，刷新时重建页面
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            // The superclass finds existing fragments by tag, so stale ones must be gone before
            // the refresh or they would be reattached instead of fetched through getItem.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removal now rather than later, before the new list is installed.
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
