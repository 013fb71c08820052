/*
 * Search button listener: reruns the permission check and query, which reads the search box text,
 * then takes focus away from the search box.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

class SelectVideoListActivity$3 implements View.OnClickListener {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$3(SelectVideoListActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View view) {
        activity.requestPermissionAndLoad();
        activity.searchEdit.clearFocus();
    }
}
