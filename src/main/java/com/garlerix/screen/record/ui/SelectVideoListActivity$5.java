/*
 * Opens ThirdImportGuideActivity when the tv_third_import view in the picker is tapped, starting
 * it with FLAG_ACTIVITY_NEW_TASK; no data travels with the intent.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.view.View;

    class SelectVideoListActivity$5 implements View.OnClickListener {
    public final SelectVideoListActivity activity;

    public SelectVideoListActivity$5(SelectVideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, ThirdImportGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
