/*
 * Handles the Next button of the video picker by passing the chosen video to
 * SelectVideoHandleActivity. It reads the activity's selectedVideo, which onItemClick4 sets, and
 * shows a short toast instead when nothing has been picked yet.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.sound.record.R;

    class SelectVideoListActivity$2 extends DebouncingOnClickListener {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$2(SelectVideoListActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void doClick(View v) {
        VideoInfo selectedVideo = activity.selectedVideo;
        if (selectedVideo == null) {
            XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.select_video_is_empty)).show();
            return;
        }
        Intent intent = new Intent(activity, SelectVideoHandleActivity.class);
        // The video travels through SelectVideoHandleActivity's static field rather than the
        // intent, so it is set before startActivity.
        SelectVideoHandleActivity.videoInfo = selectedVideo;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
