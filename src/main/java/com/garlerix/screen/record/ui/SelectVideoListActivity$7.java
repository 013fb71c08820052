/*
 * Background task that startLoading submits to ThreadPlus from the main thread, so that
 * queryVideos and its MediaStore query run off the main thread.
 */
package com.garlerix.screen.record.ui;

    class SelectVideoListActivity$7 implements Runnable {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$7(SelectVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.queryVideos();
    }
}
