/*
 * Moves the previewed file to the trash on delete: the path is registered with ClearCacheManager,
 * a toast confirms it, an update event is posted and the preview closes.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;
import android.widget.Toast;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.EventBus;

class PreviewVideoDialog$8 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$8(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        ClearCacheManager.addPath(dialog.filePath);
        XBToast.makeToast(dialog, Toast.LENGTH_SHORT, UIUtils.getString(R.string.file_has_trash)).show();
        // Posted so EventBus subscribers to UpdateVideoEvent can react to this file having moved
        // to the trash.
        EventBus.getDefault().post(new UpdateVideoEvent());
        dialog.finish();
    }
}
