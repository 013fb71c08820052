package com.garlerix.screen.record.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * fragment 滑动 adapter
 *
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * This list must be assigned before the pager first asks for getCount, because the constructor
     * leaves it null.
     */
    public ArrayList<Fragment> fragments;

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
