/*
 * A BaseFragment with the fragment_picture layout, empty setup steps and an onVisible that logs
 * after the base log.
 */
package com.garlerix.screen.record.ui.fragment;

import com.dream.era.common.utils.Logger;
import com.garlerix.sound.record.R;

public class PictureFragment extends BaseFragment {

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_picture;
    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final void onVisible() {
        super.onVisible();
        Logger.d("PictureFragment", "onVisible() called 可见了");
    }
}
