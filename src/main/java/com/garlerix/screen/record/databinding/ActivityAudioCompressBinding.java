/*
 * Holds a single view set at construction; getRoot returns it, so callers get back exactly the
 * view they passed in.
 */
package com.garlerix.screen.record.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityAudioCompressBinding implements ViewBinding {

    private final View rootView;

    public ActivityAudioCompressBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
