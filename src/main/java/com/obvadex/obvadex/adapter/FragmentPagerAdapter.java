package com.obvadex.obvadex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.af;
import android.support.v4.app.ai;
import android.support.v4.app.ak;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragment适配器
 */

public class FragmentPagerAdapter extends ai {
    private af fragmentManager;
    /**
     * Null after the one-argument constructor. The count and position lookups throw until
     * setFragments supplies a list.
     */
    private ArrayList<Fragment> fragments;

    public FragmentPagerAdapter(af supportFragmentManager) {
        super(supportFragmentManager);
        fragmentManager = supportFragmentManager;
    }

    public FragmentPagerAdapter(af supportFragmentManager, ArrayList<Fragment> fragments) {
        super(supportFragmentManager);
        this.fragmentManager = supportFragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int b() {// 总个数
        return fragments.size();
    }

    @Override
    public Fragment a(int position) {// 获得相应的Fragment
        return fragments.get(position);
    }

    @Override
    public int a(Object object) {// 返回 POSITION_NONE，刷新时重建页面
        return -2;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // On the first call there is no old list to process. Afterwards, every old fragment goes
        // through one transaction, and both calls below run before the list is swapped.
        if (this.fragments != null) {
            ak ft = fragmentManager.a();
            for (Fragment f : this.fragments) {
                ft.a(f);
            }
            ft.h();
            fragmentManager.c();
        }
        this.fragments = fragments;
        // Runs after the new list is stored, so the refresh sees the new fragments.
        c();
    }

    @Override
    public Object a(ViewGroup container, int position) {
        return super.a(container, position);
    }
}
