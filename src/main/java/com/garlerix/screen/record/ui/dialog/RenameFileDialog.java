/*
 * Lets the user rename a recording file named by videoInfo.filePath and keeps related data in step
 * with the new name. bindViews fills the edit box with the current title and shows the VIP strip
 * under the same condition that makes the OK handler add DEFAULT_PREFIX. The OK handler cleans the
 * name, builds a path in the same folder that keeps the old extension, and branches on the code
 * from IOUtils.renameFile. On code 200 it updates videoInfo, asks the media scanner to scan the
 * new file, and renames the matching text file. It then rewrites bookmarks on a ThreadPlus worker
 * and posts the toast, callback and dismiss back to the main thread.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.media.database.AudioDatabaseManager;
import com.dream.era.media.database.Bookmark;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.settings.UMVipSettingsManager;
import com.garlerix.screen.record.ui.ClearCacheActivity;
import com.garlerix.screen.record.ui.view.ClearEditText;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.List;

import app.text.StringLogUtils;

/**
 * @description 重命名
 */
public class RenameFileDialog extends BaseDialog {

    /**
     * Built once, when the class loads, from the app_name string followed by "APP-".
     */
    public static final String DEFAULT_PREFIX = UIUtils.getString(R.string.app_name) + "APP-";

    public ClearEditText titleEdit;
    public LinearLayout vipLayout;
    public TextView vipText;
    public TextView tipsText;
    public TextView okText;
    public TextView noText;
    /**
     * Shared with the caller and changed in place on a successful rename: filePath and title are
     * overwritten.
     */
    public final VideoInfo videoInfo;
    public final IEditTextCallback callback;
    /**
     * Used by the bookmark worker to return to the main thread for the toast, the callback and
     * dismiss.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * callback may be null, because every use of it is null-checked.
     */
    public RenameFileDialog(Context context, VideoInfo videoInfo, IEditTextCallback callback) {
        super(context);
        this.videoInfo = videoInfo;
        this.callback = callback;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_common_edit;
    }

    @Override
    public final void afterBind() {

    }

    /**
     * Uses the view fields assigned in bindViews, so those must be bound before this runs.
     */
    @Override
    public final void bindListeners() {
        tipsText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                context.startActivity(new Intent(context, ClearCacheActivity.class));
            }
        });

        vipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSDK.openVipPage(context, "RenameFileDialog");
                XBEventUtils.logButtonClick(-1, "xb_vip", "RenameFileDialog");
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the hint that the code-201 branch shows, so it stays visible only
                // until the user changes the name.
                tipsText.setVisibility(View.GONE);
            }
        });

        okText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // A name of only spaces trims to "", so it takes the empty-title toast and nothing
                // is renamed.
                String fileName = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    RecordHelper2.showToast(R.string.title_not_null, context, 0);
                    return;
                }
                XBEventUtils.logButtonClick(-1, "xb_ok", "RenameFileDialog");
                // The startsWith check stops a second prefix when the prefilled title already
                // carries one, such as a file renamed earlier without VIP.
                if (UMVipSettingsManager.getInstance().isRenameVipEnabled() && !GlobalSDK.isVip() && !fileName.startsWith(DEFAULT_PREFIX)) {
                    fileName = StringLogUtils.joinTwo(DEFAULT_PREFIX, fileName);
                }
                // Turns both slash kinds into dashes so the name cannot reach into another folder;
                // "my/clip" becomes "my-clip".
                String title = fileName.replace("/", "-").replace("\\", "-");
                // 保留原文件后缀，在同一目录下生成新路径
                String filePath = videoInfo.filePath;
                String newPath = "";
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(title)) {
                    try {
                        File file = new File(filePath);
                        File parentFile = file.getParentFile();
                        String name = file.getName();
                        // The text after the last dot is kept: "a.b.mp4" gives ".mp4" and "rec"
                        // gives "". With "/sdcard/Rec/a.mp4" and title "my-clip", newPath is
                        // "/sdcard/Rec/my-clip.mp4".
                        String suffix = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
                        newPath = new File(parentFile, title + suffix).getAbsolutePath();
                    } catch (Throwable e) {
                        Logger.e("ContentValues", e.getLocalizedMessage(), e);
                    }
                }
                String fileNew = newPath;
                if (TextUtils.isEmpty(fileNew)) {
                    RecordHelper2.showToast(R.string.rename_failed_retry, context, 0);
                    return;
                }
                // Only 200 counts as success; 201 shows the tips line, and any other code shows a
                // generic failure toast.
                int code = IOUtils.renameFile(videoInfo.filePath, fileNew);
                String oldFile = videoInfo.filePath;
                if (code == 200) {
                    videoInfo.filePath = fileNew;
                    videoInfo.title = title;
                    // 更新相册
                    MediaScannerConnection.scanFile(ScrRecorderConfigManager.getInstance().context, new String[]{fileNew}, null, null);
                    // 处理文本
                    File oldText = AudioFileUtil.getTextFile(context, oldFile);
                    // The text file is renamed only when one is found for the old path; the result
                    // of that rename is not checked.
                    if (oldText != null) {
                        File newText = AudioFileUtil.getTextFile(context, fileNew);
                        IOUtils.renameFile(oldText.getAbsolutePath(), newText.getAbsolutePath());
                    }
                    // 更新书签
                    ThreadPlus.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a worker thread. Each bookmark stored under the old path
                            // gets the new path and is written back through insertBookmark.
                            List<Bookmark> list = AudioDatabaseManager.getBookmarkListByPathName(oldFile);
                            if (list.size() > 0) {
                                for (Bookmark bookmark : list) {
                                    bookmark.pathName = fileNew;
                                    AudioDatabaseManager.insertBookmark(bookmark);
                                }
                            }
                            // The dialog stays open until the bookmark work ends; the UI steps are
                            // posted here because this code runs off the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecordHelper2.showToast(R.string.rename_success, context, 0);
                                    if (callback != null) {
                                        callback.onRenamed(title, fileNew);
                                    }
                                    dismiss();
                                }
                            });
                        }
                    });
                } else if (code == 201) {
                    tipsText.setVisibility(View.VISIBLE);
                    RecordHelper2.showToast(R.string.name_is_exit_retry, context, 0);
                } else {
                    RecordHelper2.showToast(R.string.rename_failed_retry, context, 0);
                }
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching the file.
                if (callback != null) {
                    callback.onCancel();
                }
                RenameFileDialog.this.dismiss();

                XBEventUtils.logButtonClick(-1, "xb_no", "RenameFileDialog");
            }
        });
    }

    @Override
    public final void bindViews() {
        titleEdit = findViewById(R.id.et_title);
        vipLayout = findViewById(R.id.ll_vip);
        vipText = findViewById(R.id.tv_vip);
        tipsText = findViewById(R.id.tv_tips);
        okText = findViewById(R.id.tv_ok);
        noText = findViewById(R.id.tv_no);
        tipsText.setVisibility(View.GONE);
        // Prefills the old title without an extension; the OK handler adds the extension back from
        // the file path.
        titleEdit.setText(videoInfo.title);
        // Uses the same condition as the OK handler, so the VIP strip is shown exactly when a
        // prefix will be added.
        vipLayout.setVisibility(UMVipSettingsManager.getInstance().isRenameVipEnabled() && !GlobalSDK.isVip() ? View.VISIBLE : View.GONE);
        XBEventUtils.logButtonClick(-1, "xb_show", "RenameFileDialog");
    }

    /**
     * onRenamed receives the cleaned title without its extension and the absolute new path.
     */
    public interface IEditTextCallback {
        void onRenamed(String newName, String newPath);

        void onCancel();
    }
}
