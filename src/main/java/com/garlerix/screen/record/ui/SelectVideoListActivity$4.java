/*
 * Keeps the empty placeholder in step with the list: each notifyDataSetChanged on the adapter
 * triggers onChanged, which shows the placeholder only when videoList has no items.
 */
package com.garlerix.screen.record.ui;

import androidx.recyclerview.widget.RecyclerView;

    class SelectVideoListActivity$4 extends RecyclerView.AdapterDataObserver {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$4(SelectVideoListActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onChanged() {
        activity.updateEmptyState(activity.videoList.size() == 0);
    }
}
