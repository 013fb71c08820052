/*
 * Preview screen for a recorded video whose path arrives in the file_path_name Intent extra.
 * initListeners first checks the file and builds a VideoInfo from its metadata, and finishes at
 * once if the path is empty or the file is rejected. Only after that are the views filled and the
 * play, close, share, save and delete actions attached. Saving runs on a worker thread behind a
 * confirm dialog and a loading dialog, and the result is shown on the main thread through the
 * handler. On destroy, the checkbox is written back to the screenshot preview setting.
 */
package com.garlerix.sound.record.ui.dialog;

import config.ScreenshotConfig;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import model.VideoInfo;

import com.garlerix.sound.record.R;
import com.garlerix.sound.record.event.UpdateVideoEvent;
import com.garlerix.sound.record.ui.PlayAudioActivity;

import thread.ThreadUtils;

import callback.ConfirmCallback;

import widget.BaseDialog;
import widget.ConfirmDialog;
import widget.LoadingDialog;

import helper.LogHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import util.Analytics;
import util.Logger;
import util.ScreenSizeHolder;
import util.ShareHelper;
import util.ToastUtils;
import util.VideoDataUtils;
import util.VideoSaver;

import listener.ViewClickListener;

import refresh.RefreshNotifier;

import bus.EventDispatcher;

import common.PrivacyHelper;

/**
 *
 * PreviewVideoDialog
 * 预览视频Dialog
 *
 */
public class PreviewVideoDialog extends BaseDialog {

    public static final int DEFAULT_FLAGS = 0;

    public String filePath;

    /**保存中dialog**/
    public LoadingDialog loadingDialog;

    /**视频信息**/
    public VideoInfo videoInfo;
    /**
     * Toggled by the checkbox row. It stays false if the dialog finishes before listeners are
     * attached, which leaves the preview enabled.
     */
    public boolean selected = false;

    public RelativeLayout playLayout;
    public ImageView closeButton;
    public LinearLayout shareButton;
    public TextView saveButton;
    public LinearLayout deleteButton;
    public LinearLayout selectLayout;
    public ImageView checkIcon;
    public TextView nameText;
    public TextView infoText;

    /**
     * Bound to the main looper so results from the save worker thread can update views and show
     * toasts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.dialog_preview_audio;
    }

    @Override
    public void initViews() {
        playLayout = findViewById(R.id.play_layout);
        closeButton = findViewById(R.id.close_image);
        shareButton = findViewById(R.id.share_button);
        LinearLayout extraButton = findViewById(R.id.extra_button);
        LinearLayout moreButton = findViewById(R.id.more_button);
        saveButton = findViewById(R.id.save_button);
        deleteButton = findViewById(R.id.delete_button);
        selectLayout = findViewById(R.id.checkbox_container);
        checkIcon = findViewById(R.id.check_icon);
        nameText = findViewById(R.id.path_value);
        infoText = findViewById(R.id.info_value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 选择框选中代表面板不再展示，所以将选择的状态反向设置
        ScreenshotConfig.Holder.instance.setPreviewEnabled(!selected);
    }

    @Override
    public void initListeners() {
        Intent intent = getIntent();
        // An empty or missing extra ends the dialog before any listener is set, so loadingDialog
        // stays null.
        filePath = intent.getStringExtra("file_path_name");
        if (TextUtils.isEmpty(filePath)){
            Logger.info("PreviewVideoDialog", "initData() pathName为空，finish");
            finish();
            return;
        }
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                checkIcon.setSelected(selected);
            }
        });

        // 读取视频信息，时长或文件大小不合格时为null
        VideoInfo info = null;
        // When this helper returns true, the whole read is skipped and info stays null, so the
        // dialog finishes below.
        if (!LogHelper.logAndCheckEmpty("getVideoInfo() called; mUri = ", filePath, "VideoDataUtils", filePath)) {
            // Files of 10240 bytes or less are rejected before the retriever is opened: a
            // 10240-byte file is rejected, while a 10241-byte one is read.
            if (new File(filePath).length() <= 10240L) {
                Logger.debug("VideoDataUtils", "getVideoInfo 文件大小为0，return null;");
            } else {
                VideoInfo result = new VideoInfo();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    // When the parsed metadata date is zero or negative, the file's own time is
                    // used instead. Either value is then formatted in the default locale's
                    // date-time style.
                    long dateMillis = PrivacyHelper.parseDate(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                    long durationMillis = 0L;
                    if (dateMillis <= 0L) {
                        dateMillis = PrivacyHelper.getFileTime(filePath);
                    }
                    result.date = DateFormat.getDateTimeInstance().format(new Date(dateMillis));
                    // A missing or non-numeric duration makes parseLong throw, which leaves
                    // durationMillis at 0, so the check below rejects the file instead of the
                    // exception escaping.
                    try {
                        durationMillis = Long.parseLong(durationText);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.warn("VideoDataUtils", throwable.getLocalizedMessage() + "；duration: " + durationText, throwable);
                    }
                    // A duration under 1 ms, including a failed parse, leaves info null. Only a
                    // positive duration fills in the path, name and size and publishes result.
                    if (durationMillis < 1L) {
                        Logger.debug("VideoDataUtils", "getVideoInfo() 时长小于1，过滤掉，返回null");
                    } else {
                        result.duration = durationMillis;
                        result.path = filePath;
                        retriever.setDataSource(this, Uri.fromFile(new File(filePath)));
                        result.name = VideoDataUtils.getFileName(filePath);
                        result.size = new File(filePath).length();
                        info = result;
                    }
                } catch (Exception exception) {
                    Logger.info("TAG", "MediaMetadataRetriever exception " + exception);
                } finally {
                    retriever.release();
                }
            }
        }
        videoInfo = info;
        // Either a null result or the invalid flag shows a delete hint and closes the dialog.
        if (videoInfo == null || videoInfo.invalid){
            Logger.debug("PreviewVideoDialog", "onBindViewHolder() 异常文件");
            infoText.setText("文件异常，建议删除释放内存");
            finish();
            return;
        }
        String date = videoInfo.date;
        // The duration in milliseconds becomes HH:mm:ss and fills the player_video_info line
        // together with the date and a readable size.
        String duration = PrivacyHelper.formatDuration(videoInfo.duration, "HH:mm:ss", true);

        infoText.setText(String.format(getString(R.string.player_video_info), date, duration, ScreenSizeHolder.formatSize(videoInfo.size)));
        nameText.setText(videoInfo.name);
        playLayout.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Repeats the earlier check; a valid file opens PlayAudioActivity with its path.
                if (videoInfo == null || videoInfo.invalid){
                    ToastUtils.makeText(PreviewVideoDialog.this, "异常视频，无法播放", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(PlayAudioActivity.newIntent(PreviewVideoDialog.this, videoInfo.path));
            }
        });
        closeButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
                Analytics.track("iv_close", "PreviewVideoDialog", -1);
                // Closing asks the shared refresher to reload, just as a successful save does.
                RefreshNotifier.Holder.instance.refresh();
            }
        });
        shareButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                boolean ok = ShareHelper.shareVideo(PreviewVideoDialog.this, filePath);
                Logger.debug("PreviewVideoDialog", ok ? "分享成功" : "分享失败");
                // The share result is tracked as 1 or 0, while show, close and delete are tracked
                // with -1.
                Analytics.track("iv_share", "PreviewVideoDialog", ok ? 1 : 0);
            }
        });
        saveButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(PreviewVideoDialog.this, getResources().getString(R.string.save_album),
                        getResources().getString(R.string.confirm_save_album), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Shown before the worker starts and dismissed in the posted result, so
                        // the spinner stays up for the whole save.
                        if (loadingDialog != null && !loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // saveToAlbum runs on the ThreadUtils worker, off the main thread,
                                // and its boolean decides which toast is shown.
                                boolean save = VideoSaver.saveToAlbum(filePath, PreviewVideoDialog.this);

                                // Dialogs and toasts must be used on the main thread, so the
                                // outcome is posted to the main-looper handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing()){
                                            loadingDialog.dismiss();
                                        }
                                        if (save){
                                            ToastUtils.makeText(PreviewVideoDialog.this, "视频已保存到相册，请前往相册查看！", Toast.LENGTH_LONG).show();
                                            Logger.debug("PreviewVideoDialog", "视频已保存到相册！");
                                            RefreshNotifier.Holder.instance.refresh();
                                        } else {
                                            ToastUtils.makeText(PreviewVideoDialog.this, "视频保存相册失败，请重试！", Toast.LENGTH_LONG).show();
                                            Logger.debug("PreviewVideoDialog", "保存失败！");
                                        }
                                    }
                                });
                                // Tracked from the worker thread right after posting, so it may
                                // run before the toast appears.
                                Analytics.track("iv_save", "PreviewVideoDialog", save ? 1 : 0);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
            }
        });
        deleteButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(PreviewVideoDialog.this, getResources().getString(R.string.delete_file),
                        getResources().getString(R.string.confirm_delete_file), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The delete runs synchronously on the main thread. On success an
                        // UpdateVideoEvent is posted so other screens can reload, and the dialog
                        // closes; on failure it stays open for another try.
                        boolean delete = VideoDataUtils.deleteVideo(PreviewVideoDialog.this, filePath);
                        if (delete){
                            ToastUtils.makeText(PreviewVideoDialog.this, "删除成功!", Toast.LENGTH_SHORT).show();
                            Logger.debug("PreviewVideoDialog", "删除完成，发送刷新通知");
                            EventDispatcher.getInstance().post(new UpdateVideoEvent());
                            finish();
                        } else {
                            ToastUtils.makeText(PreviewVideoDialog.this, "删除失败，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
                // The delete tap is tracked as soon as the confirm dialog opens, whether or not
                // the user confirms.
                Analytics.track("iv_delete", "PreviewVideoDialog", -1);
            }
        });

        // Created last, so it exists only after every listener above is in place; the save flow
        // null-checks it.
        loadingDialog = new LoadingDialog(PreviewVideoDialog.this,"保存中...");
        Analytics.track("show", "PreviewVideoDialog", -1);
    }
}
