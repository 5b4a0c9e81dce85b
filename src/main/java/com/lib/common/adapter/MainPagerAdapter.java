package com.lib.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in list order. Pages get setUserVisibleHint, which BaseFragment uses to
 * load a page's data the first time it is shown.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    /**
     * The deprecated constructor keeps the mode that calls setUserVisibleHint on pages, which
     * BaseFragment relies on to load its data.
     */
    @SuppressWarnings("deprecation")
    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is held, not copied. Changing it needs notifyDataSetChanged.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
