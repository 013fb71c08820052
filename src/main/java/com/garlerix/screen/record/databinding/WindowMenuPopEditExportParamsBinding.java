/*
 * Holds the root LinearLayout of one layout together with its TabLayout and RecyclerView, so
 * callers reach these views through typed fields instead of looking them up.
 */
package com.garlerix.screen.record.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

public final class WindowMenuPopEditExportParamsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    /**
     * Typed as a RecyclerView, whatever its name suggests; code that uses it needs RecyclerView
     * calls such as setAdapter.
     */
    @NonNull
    public final RecyclerView viewpager;

    private WindowMenuPopEditExportParamsBinding(@NonNull LinearLayout rootView,
                                                 @NonNull TabLayout tabLayout,
                                                 @NonNull RecyclerView viewpager) {

        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewpager = viewpager;
    }

    /**
     * Returns the same root given to the constructor; callers attach this view.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {

        return rootView;
    }

}
