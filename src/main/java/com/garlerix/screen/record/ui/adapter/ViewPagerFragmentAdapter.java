package com.garlerix.screen.record.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garlerix.screen.record.ui.fragment.BaseFragment;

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
    public ArrayList<BaseFragment> fragments;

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

    /**
     * The tab at position was selected: its fragment is told so.
     */
    public void onTabSelected(int position) {
        fragments.get(position).setTabSelected(true);
    }

    public void onTabUnselected(int position) {
        fragments.get(position).setTabSelected(false);
    }

    /**
     * The selected tab was tapped again: its fragment shows itself afresh.
     */
    public void onTabRefresh(int position) {
        fragments.get(position).onVisible();
    }
}
