/*
 * Shows the result of a finished recording: the video handed over through createIntent is
 * displayed with its title and a line of duration, size, format and modified time. Buttons let the
 * user rename it, save it through an option dialog, share the file, jump to the main screen's
 * audio tab or just close. The video travels in a static field rather than in the intent, so
 * createIntent must run before the activity starts, and every instance reads whichever video was
 * set last. onCreate checks that shared value first and closes with an error toast when it is
 * missing or flagged as an error. All views and listeners are wired only after that check passes.
 */
package com.garlerix.screen.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.dialog.RenameFileDialog;
import com.garlerix.screen.record.ui.dialog.SaveLoadingDialog;
import com.garlerix.screen.record.ui.dialog.SaveOptionDialog;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class FinishActivity extends BaseActivity {
    /**
     * Static, so it outlives any single activity and is shared by all of them; the click handlers
     * read its value at click time, not when they were wired.
     */
    public static VideoInfo videoInfo;
    public RelativeLayout titleLayout;
    public TextView titleText;
    public TextView infoText;
    public TextView gotoViewText;
    public TextView saveText;
    public TextView shareText;
    public TextView finishText;

    public FinishActivity() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Builds an explicit intent with no extras; the video reaches onCreate only through the static
     * field, and the caller still has to start the returned intent.
     */
    public static Intent createIntent(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent(context, FinishActivity.class);
        FinishActivity.videoInfo = videoInfo;
        return intent;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_finish);
        // A null video and an error-flagged video both stop here, before any view lookup, so the
        // view fields stay null for an activity that bails out.
        if (videoInfo == null || videoInfo.isError) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.file_error)).show();
            finish();
            return;
        }

        finishText = findViewById(R.id.tv_finish);
        saveText = findViewById(R.id.tv_save);
        shareText = findViewById(R.id.tv_share);
        titleLayout = findViewById(R.id.rl_title);
        titleText = findViewById(R.id.tv_title);
        infoText = findViewById(R.id.tv_info);
        gotoViewText = findViewById(R.id.tv_goto_view);
        FrameLayout adContainer = findViewById(R.id.fl_ad_container);

        titleText.setText(videoInfo.title);
        // The audio_list_item_info format string receives four values in order: formatted
        // duration, readable file size, uppercased format, and the modified time as month-day
        // hour:minute.
        infoText.setText(String.format(UIUtils.getString(R.string.audio_list_item_info), DateUtils.formatDuration(videoInfo.durationMs),
                ScrUtils.formatFileSize(videoInfo.sizeBytes), videoInfo.getFormatUpper(), DateUtils.formatDate(videoInfo.dateModified, "MM-dd HH:mm")));

        // Debounced like the title tap; opens the main screen with key_tab_position set to
        // TAB_AUDIO, then finishes so this screen does not remain behind it.
        gotoViewText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("key_tab_position", "TAB_AUDIO");
                Activity activity = FinishActivity.this;
                ScrUtils.startMainActivity(activity, params);
                activity.finish();
            }
        });

        titleLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                FinishActivity activity = FinishActivity.this;
                RenameFileDialog renameFileDialog = new RenameFileDialog(activity, videoInfo, new RenameFileDialog.IEditTextCallback() {
                    @Override
                    public final void onRenamed(String newTitle, String newPath) {
                        titleText.setText(newTitle);
                        EventBus.getDefault().post(new UpdateVideoEvent());
                    }

                    @Override
                    public final void onCancel() {
                    }
                });
                renameFileDialog.show();

                XBEventUtils.logButtonClick(-1, "edit_title", "FinishActivity");
            }
        });

        // Save, share and close use plain click listeners, unlike the two debounced listeners
        // above.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new SaveOptionDialog(FinishActivity.this, videoInfo, new SaveOptionDialog.ICallback() {
                    @Override
                    public final void onSaveSuccess() {
                        PraiseDialogManager.getInstance();
                    }

                    @Override
                    public final void onSaveCancel() {
                    }
                }).show();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The boolean from shareFile drives both the debug log line and the value 1 or 0
                // in the click event; the other events in this class log -1.
                boolean success = SystemShareUtils.shareFile(FinishActivity.this, videoInfo.filePath);
                Logger.d("FinishActivity", success ? "分享成功" : "分享失败");
                XBEventUtils.logButtonClick(success ? 1 : 0, "iv_share", "FinishActivity");
            }
        });
        this.finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FinishActivity activity = FinishActivity.this;
                activity.finish();
            }
        });

        SaveLoadingDialog saveLoadingDialog = new SaveLoadingDialog(this, UIUtils.getString(R.string.save_ing2));
        // Reached only for a valid video: logs that the screen was shown and tells
        // RecordCountManager that a recording finished.
        XBEventUtils.logButtonClick(-1, "show", "FinishActivity");
        RecordCountManager.getInstance().onRecordFinish2();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
