/*
 * Shows a preview panel for a finished recording, started with the file path in the file_path_name
 * extra. initData2 looks up the views, and initViews loads the file's info and wires each button
 * to a listener that shares, renames, edits, saves, trashes or closes. The noRemind flag, toggled
 * by its row, is written back to the preview setting in onDestroy, so every way of closing records
 * the choice. onResume closes the panel if the file has since been moved to the trash, and
 * permission results are forwarded to PermissionManager's stored callback.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.BaseDialogActivity;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.permission.PermissionManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.lang.ref.SoftReference;

public class PreviewVideoDialog extends BaseDialogActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Path from the intent; an empty value makes initViews finish at once. It is also the key
     * checked against the trash list in onResume.
     */
    public String filePath;

    public ImageView closeButton;
    public LinearLayout shareLayout;
    public LinearLayout editLayout;
    public LinearLayout deleteLayout;
    public TextView saveButton;
    public TextView gotoViewButton;
    public LinearLayout noRemindLayout;
    public ImageView noRemindIcon;
    public RelativeLayout titleLayout;
    public TextView titleView;
    public TextView infoView;

    public VideoInfo videoInfo;
    /**
     * True when the user asked not to see this preview again; onDestroy stores its inverse.
     */
    public boolean noRemind = false;

    public PreviewVideoDialog() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_preview_video2;
    }

    /**
     * Reads the path, builds the info text and attaches the listeners; it uses the views found by
     * initData2, so those must be bound first.
     */
    @Override
    public final void initViews() {
        this.filePath = getIntent().getStringExtra("file_path_name");
        if (TextUtils.isEmpty(this.filePath)) {
            Logger.e("PreviewVideoDialog", "initData() pathName为空，finish");
            finish();
            return;
        }

        this.noRemindLayout.setOnClickListener(new PreviewVideoDialog$1(this));

        videoInfo = VideoDataUtils.getAudioInfo(this.filePath);
        // A missing or broken file shows a delete hint and closes the panel; onDestroy still runs
        // and saves the noRemind value.
        if (videoInfo == null || videoInfo.isError) {
            Logger.d("PreviewVideoDialog", "onBindViewHolder() 异常文件");
            infoView.setText(UIUtils.getString(R.string.file_error_guide_delete));
            finish();
            return;
        }
        // Fills the info line with duration, size, upper-case format and modification time as
        // MM-dd HH:mm, e.g. a file changed on 3 May at 14:05 shows 05-03 14:05.
        infoView.setText(String.format(getString(R.string.audio_list_item_info),
                DateUtils.formatDuration(videoInfo.durationMs),
                ScrUtils.formatFileSize(videoInfo.sizeBytes),
                videoInfo.getFormatUpper(),
                DateUtils.formatDate(videoInfo.dateModified, "MM-dd HH:mm")));

        titleView.setText(videoInfo.title);

        titleLayout.setOnClickListener(new PreviewVideoDialog$2(this));

        this.closeButton.setOnClickListener(new PreviewVideoDialog$3(this));

        this.shareLayout.setOnClickListener(new PreviewVideoDialog$4(this));

        this.editLayout.setOnClickListener(new PreviewVideoDialog$5(this));

        this.gotoViewButton.setOnClickListener(new PreviewVideoDialog$6(this));

        this.saveButton.setOnClickListener(new PreviewVideoDialog$7(this));

        this.deleteLayout.setOnClickListener(new PreviewVideoDialog$8(this));

        SaveLoadingDialog dialog = new SaveLoadingDialog(PreviewVideoDialog.this, UIUtils.getString(R.string.save_ing2));

        XBEventUtils.logButtonClick(-1, "show", "PreviewVideoDialog");
    }

    @Override
    public final void initData2() {
        this.closeButton = findViewById(R.id.iv_close);
        this.shareLayout = findViewById(R.id.ll_share);
        this.editLayout = findViewById(R.id.ll_video_edit);
        LinearLayout saveLayout = findViewById(R.id.ll_save);
        this.deleteLayout = findViewById(R.id.ll_delete);
        this.saveButton = findViewById(R.id.tv_save2);
        this.gotoViewButton = findViewById(R.id.tv_goto_view);
        this.noRemindLayout = findViewById(R.id.ll_no_remind);
        this.noRemindIcon = findViewById(R.id.iv_no_remind);
        this.titleLayout = findViewById(R.id.rl_title);
        this.titleView = findViewById(R.id.tv_title);
        this.infoView = findViewById(R.id.tv_info);
    }

    /**
     * Runs on every return to the panel, so a file trashed from another screen while this one was
     * covered closes it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // 是否被移到回收站了
        Logger.d("PreviewVideoDialog", "onResume() called 判断视频是否被移到垃圾桶");
        if (ClearCacheManager.containsPath(filePath)) {
            Logger.d("PreviewVideoDialog", "onResume() 被删除了，finish");
            finish();
        }
    }

    /**
     * Stores showPreview = !noRemind only when it differs from the current setting; for example
     * noRemind true with isPreviewEnabled true sets it to false and writes rec_switch_preview.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ScrSettingDataHelper helper = ScrSettingDataHelper.getInstance();
        boolean showPreview = !this.noRemind;
        if (helper.isPreviewEnabled != showPreview) {
            helper.isPreviewEnabled = showPreview;
            SharePrefHelper.getInstance().putBoolean("rec_switch_preview", helper.isPreviewEnabled);
        }
    }

    /**
     * Forwards a permission result to the callback saved in PermissionManager; null, empty or
     * mismatched arrays are ignored and nothing is reported.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0
                && permissions != null && permissions.length > 0
                && permissions.length == grantResults.length) {
            int firstNotGranted = -1;
            // Stops at the first denied entry: results of GRANTED, DENIED, DENIED give index 1, so
            // only permissions[1] is reported.
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    firstNotGranted = i;
                    break;
                }
            }
            PermissionManager manager = PermissionManager.getInstance();
            if (firstNotGranted >= 0) {
                String permission = permissions[firstNotGranted];
                SoftReference callbackRef = manager.callbackRef;
                // The callback sits behind a SoftReference and may already have been collected;
                // then nothing is reported.
                if (callbackRef != null) {
                    PermissionManager.OnRequestPermissionsCallback callback =
                            (PermissionManager.OnRequestPermissionsCallback) callbackRef.get();
                    if (callback != null) {
                        callback.onPermissionDenied(permission);
                        // Clearing the reference stops a later result from reaching the same
                        // callback.
                        manager.callbackRef.clear();
                    }
                }
            } else {
                SoftReference callbackRef = manager.callbackRef;
                if (callbackRef != null) {
                    PermissionManager.OnRequestPermissionsCallback callback =
                            (PermissionManager.OnRequestPermissionsCallback) callbackRef.get();
                    if (callback != null) {
                        // Every entry was granted, so completion is reported with the original
                        // request code.
                        callback.onRequestFinished(requestCode);
                        manager.callbackRef.clear();
                    }
                }
            }
        }
    }

}
