/*
 * Main-thread step after a query: replaces videoList's contents with the new results, refreshes
 * the adapter, clears the loading flag so later loads may start, and updates the empty
 * placeholder.
 */
package com.garlerix.screen.record.ui;

import java.util.ArrayList;
import java.util.List;

    class SelectVideoListActivity$8 implements Runnable {
    public final SelectVideoListActivity outer;
    public final List list;

    public SelectVideoListActivity$8(SelectVideoListActivity outer, ArrayList list) {
        this.outer = outer;
        this.list = list;
    }

    @Override
    public final void run() {
        outer.videoList.clear();
        outer.videoList.addAll(this.list);
        outer.adapter.notifyDataSetChanged();

        outer.loading = false;
        outer.updateEmptyState(outer.videoList.size() == 0);

    }
}
