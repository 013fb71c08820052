/*
 * View binding holding just the root view it was built with and returning it from getRoot, with no
 * child views.
 */
package com.dream.era.global.cn.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityVipGoldBinding implements ViewBinding {

    private final View rootView;

    public ActivityVipGoldBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
