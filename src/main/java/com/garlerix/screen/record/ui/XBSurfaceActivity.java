/*
 * Plays one local video file on a full-screen surface, with a seek bar, play/pause, speed menu,
 * and save, share and trash actions. The file path comes from the launching intent and is checked
 * in initData before anything else uses it. Playback is prepared once, in the first onResume, and
 * XBSurfaceView callbacks drive the play icon, time labels and seek bar. The top, bottom and
 * play-state bars share one main-thread Handler that hides them three seconds after the last
 * interaction. Whether the file is in ClearCacheManager's path list decides which buttons show:
 * trashed videos get only delete-forever and recover, others get save, share and trash.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.ui.dialog.SaveLoadingDialog;
import com.garlerix.screen.record.ui.view.MarqueeTextView;
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow;
import com.garlerix.screen.record.utils.AppLogUtils;
import com.garlerix.screen.record.utils.FileSaveHelper;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class XBSurfaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Speeds are ordered fastest to slowest and passed with the current speed to
     * VideoSpeedPopupWindow, which reports the chosen value back through its callback.
     */
    public static final float[] PLAY_SPEEDS = {3f, 2.5f, 2f, 1.75f, 1.5f, 1.25f, 1f, 0.75f, 0.5f, 0.25f};

    public RelativeLayout container;
    public XBSurfaceView videoView;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public RelativeLayout playStateLayout;

    public ImageView fullScreenButton;
    public SeekBar seekBar;
    public TextView currentTimeView;// 当前时长
    public TextView totalTimeView;// 总时长
    public ImageView playStateView;
    public TextView speedView;

    public MarqueeTextView titleView;

    public ImageView saveButton;
    public ImageView shareButton;
    public ImageView deleteButton;
    public RelativeLayout deleteRecoverLayout;
    public TextView deleteView;
    public TextView recoverView;

    //播放文件路径
    public String filePath;

    public SaveLoadingDialog saveLoadingDialog;

    //是否全屏模式
    public boolean fullScreen;

    /**
     * Set on the first onResume so later resumes, for example after the share sheet closes, do not
     * prepare the video a second time.
     */
    public volatile boolean started;
    /**
     * Mirrors the three control layouts' visibility, so a tap on the container knows whether to
     * hide them or show them.
     */
    public volatile boolean controlsVisible;
    /**
     * Bound to the main looper, so posted work may touch views even when it is posted from another
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in showControls can cancel the pending hide it
     * posted earlier.
     */
    public final Runnable hideControlsTask = () -> setControlsVisible(false);

    /**
     * 显示控制栏，3秒后自动隐藏
     */
    public final void showControls() {
        setControlsVisible(true);
        // Removing the pending hide first restarts the 3000 ms countdown on each call; without it,
        // a hide posted by an earlier tap could close the bars too soon.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

    public final void setControlsVisible(boolean visible) {
        // The top, bottom and play-state bars always change together, and controlsVisible is
        // updated to match.
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        playStateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        controlsVisible = visible;
    }

    /**
     * 切换全屏或者非全屏；
     */
    public final void toggleFullScreen() {
        if (fullScreen) {
            videoView.showNotFullScreen();
            fullScreen = false;
        } else {
            videoView.showFullScreen();
            fullScreen = true;
        }
        // The selected state of the button shows the current mode, so its drawable can switch
        // between enter and exit icons.
        fullScreenButton.setSelected(fullScreen);
        showControls();
        //统计埋点
        XBEventUtils.logVideoPlayPage(fullScreen ? "xb_full_play" : "xb_not_full");
    }

    /**
     * 100 开始播放，200 暂停播放，300 切换开始暂停
     */
    public final void updatePlayState(int action) {
        // Any other action code changes nothing in playback, but still shows the controls and logs
        // the current playing state.
        switch (action) {
            case 100: {
                // 开始播放
                if (!videoView.isPlaying()) videoView.togglePlay();
                playStateView.setSelected(true);
                break;
            }
            case 200: {
                // 暂停播放
                if (videoView.isPlaying()) videoView.togglePlay();
                playStateView.setSelected(false);
                break;
            }
            case 300: {
                videoView.togglePlay();
                // 切换开始暂停
                playStateView.setSelected(videoView.isPlaying());
                break;
            }
        }
        showControls();
        //统计埋点
        XBEventUtils.logVideoPlayPage(videoView.isPlaying() ? "xb_playing" : "xb_pause");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏显示
        Window window = this.getWindow();
        // Window flags are set before setContentView so the first layout pass already uses the
        // full-screen, cutout-aware area.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Short-edges cutout mode and the stable full-screen layout flags exist from API 28,
            // so older devices only get FLAG_FULLSCREEN.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // 布局延伸到状态栏区域
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        //加载页面布局
        setContentView(R.layout.activity_video_view);

        //初始化页面组件
        initView();

        // If initData calls finish(), onCreate still continues, so the event handler is still
        // attached and "xb_show" is still logged.
        initData();

        //初始化事件处理器
        initEventHandler();

        //统计
        XBEventUtils.logVideoPlayPage("xb_show");
    }

    /**
     * 初始化页面组件
     */
    private void initView() {
        container = findViewById(R.id.rl_container);

        // 返回按钮
        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // 全屏按钮
        fullScreenButton = findViewById(R.id.iv_full);
        speedView = findViewById(R.id.tv_speed);
        fullScreenButton.setOnClickListener(this);

        seekBar = findViewById(R.id.sb_brush_size);
        totalTimeView = findViewById(R.id.tv_total_time);
        currentTimeView = findViewById(R.id.tv_start_time);
        videoView = findViewById(R.id.sv_video);
        deleteRecoverLayout = findViewById(R.id.rl_delete_recover);
        deleteView = findViewById(R.id.tv_delete);
        recoverView = findViewById(R.id.tv_recover);

        bottomLayout = findViewById(R.id.ll_bottom);
        topLayout = findViewById(R.id.ll_top);
        playStateView = findViewById(R.id.iv_state);
        playStateLayout = findViewById(R.id.rl_play_state);
        playStateView.setOnClickListener(this);
        container.setOnClickListener(this);

        saveButton = findViewById(R.id.iv_save);
        shareButton = findViewById(R.id.iv_share);
        deleteButton = findViewById(R.id.iv_delete);

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        recoverView.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        FrameLayout adBannerContainer = findViewById(R.id.fl_ad_container);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Preparing here, not in onCreate, starts playback once the activity is in the foreground;
        // the started flag limits it to once.
        if (started) {
            return;
        }
        started = true;
        // The URL was already set in initData; it is set again right before prepareVideo.
        videoView.setUrl(filePath);
        videoView.prepareVideo();
    }

    /**
     * 初始化事件处理器
     */
    private void initEventHandler() {
        videoView.setOnVideoPlayingListener(new XBSurfaceView.OnVideoPlayingListener() {
            @Override
            public void onStart() {
                playStateView.setSelected(true);
                showControls();
            }

            @Override
            public void onDurationReady(int duration) {
                //更新进度条
                String time = DateUtils.formatDuration(duration);
                // An empty formatted string falls back to "00:00" so the label is never blank.
                totalTimeView.setText(TextUtils.isEmpty(time) ? "00:00" : time);
                // The seek bar max, formatDuration and seekTo all use the same units as the duration
                // passed in here.
                seekBar.setMax(duration);
            }

            @Override
            public void onProgress(final int progress, final int currentPosition) {
                Logger.d("surface", "播放进度总时长" + progress + " 当前播放进度" + currentPosition);
                // View updates are posted to the main-thread handler, so this callback may be
                // invoked from any thread.
                handler.post(() -> {
                    // 更新当前播放时长
                    seekBar.setMax(progress);
                    seekBar.setProgress(currentPosition);
                    String time = DateUtils.formatDuration(currentPosition);
                    currentTimeView.setText(TextUtils.isEmpty(time) ? "00:00" : time);
                });
            }

            @Override
            public void onVideoSize() {
            }

            @Override
            public void onPlayEnd() {
                Logger.d("XBSurfaceActivity", "onPlayOver() 播放结束");
                // Only the icon is reset when playback ends; the seek bar and time label keep
                // their last values.
                playStateView.setSelected(false);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, so the player is not asked to seek on
                // every intermediate progress change.
                int progress = seekBar.getProgress();
                // The seek bar maximum was set from the duration, so its progress is passed
                // straight to seekTo in the same units.
                videoView.mediaPlayer.seekTo(progress);
                String time = DateUtils.formatDuration(progress);
                currentTimeView.setText(TextUtils.isEmpty(time) ? "00:00" : time);
                showControls();
            }
        });
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        //获取视频地址
        Intent intent = getIntent();
        // Without an intent there is no path to play, so the page closes at once.
        if (intent == null) {
            Logger.warn("XBSurfaceActivity", "initData() intent为空，finish");
            finish();
            return;
        }
        filePath = intent.getStringExtra("video_file_path");
        // An empty path or a missing file closes the page after a toast. The path is also removed
        // from ClearCacheManager's list, so a deleted file stops appearing as trashed.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Logger.warn("XBSurfaceActivity", "initData() mFilePath为空，或者文件不存在，finish");
            ClearCacheManager.removePath(filePath);
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.video_error_not_play)).show();
            finish();
            return;
        }
        videoView.setUrl(filePath);
        titleView.setText(IOUtils.getFileName(filePath, false));

        // The save dialog is created only after the path has been validated; onConfirm in the save
        // handler checks it for null before use.
        saveLoadingDialog = new SaveLoadingDialog(this, UIUtils.getString(R.string.save_ing2));
        //如果是删除视频，展示删除/恢复按钮
        if (ClearCacheManager.containsPath(filePath)) {
            Logger.d("XBSurfaceActivity", "initData() 为删除视频播放；");
            deleteRecoverLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            Logger.d("XBSurfaceActivity", "initData() 正常视频播放；");
            deleteRecoverLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void finish() {
        // The player is released after super.finish(); any error from finishVideo is logged rather
        // than thrown, so closing the page never crashes here.
        super.finish();
        try {
            videoView.finishVideo();
        } catch (Throwable e) {
            Logger.e("XBSurfaceActivity", "finish() mXBSurfaceView.finishVideo() 异常了：" + e.getLocalizedMessage(), e);
        }
        XBEventUtils.logVideoPlayPage("xb_play_finish");
    }


    //region  ================================== 页面点击事件处理 ==================================

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_speed) {
            // The popup starts with the player's current speed; the callback applies a chosen
            // speed and reports it as text, for example 1.5f as "1.5".
            VideoSpeedPopupWindow mPopupWindow = new VideoSpeedPopupWindow(this, videoView.getPlaySpeed(), PLAY_SPEEDS, speed -> {
                if (videoView != null) {
                    videoView.setPlaySpeed(speed);
                    //统计
                    HashMap<String, String> map = new HashMap<>();
                    map.put("xb_speed", String.valueOf(speed));
                    AppLogUtils.onEvent("xb_video_play_page", map);
                    XBEventUtils.reportEvent("xb_video_play_page", map);
                }
            });

            //弹出菜单
            View contentView = mPopupWindow.getContentView();
            // A WRAP_CONTENT width or height is measured UNSPECIFIED and any other size EXACTLY,
            // so the content view has a measured size before the popup is shown.
            int popupWidthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mPopupWindow.getWidth()), mPopupWindow.getWidth() == WindowManager.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
            int popupHeightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mPopupWindow.getHeight()), mPopupWindow.getHeight() == WindowManager.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
            contentView.measure(popupWidthSpec, popupHeightSpec);
            // With Gravity.START the popup's left edge sits at the anchor's left plus x, so
            // subtracting the popup width and adding the anchor width lines up the right edges: a
            // 200 px popup on a 60 px anchor gives x = -140.
            int x = -mPopupWindow.getContentView().getMeasuredWidth() + speedView.getWidth();
            // A drop-down begins under the anchor's bottom, so moving up by the popup height plus
            // half the anchor height ends the popup at the anchor's vertical middle: a 300 px
            // popup on a 40 px anchor gives y = -320.
            int y = -mPopupWindow.getContentView().getMeasuredHeight() - (speedView.getHeight() / 2);
            PopupWindowCompat.showAsDropDown(mPopupWindow, speedView, x, y, Gravity.START);
        } else if (view.getId() == R.id.iv_back) {// 返回
            // In full-screen mode, back first returns to the normal view, and only a second press
            // closes the page.
            if (fullScreen) {
                toggleFullScreen();
            } else {
                finish();
            }
            XBEventUtils.logVideoPlayPage("xb_back");
        } else if (view.getId() == R.id.iv_state) {
            updatePlayState(300);
        } else if (view.getId() == R.id.iv_full) {// 全屏按钮
            toggleFullScreen();
            showControls();
        } else if (view.getId() == R.id.rl_container) {
            // A tap on the video area toggles the bars; when they are hidden, showing them also
            // starts the three-second auto-hide.
            if (controlsVisible) {
                setControlsVisible(false);
                return;
            }
            showControls();
        } else if (view.getId() == R.id.iv_save) {// 保存
            // Playback is paused before the confirm dialog so the video does not keep playing
            // behind it.
            updatePlayState(200);
            new ConfirmDialog(this, getResources().getString(R.string.dialog_save_title),
                    getResources().getString(R.string.dialog_save_tips), new ICallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // 显示保存中弹框，在后台线程保存视频
                    if (saveLoadingDialog != null && !saveLoadingDialog.isShowing()) {
                        saveLoadingDialog.show();
                    }
                    // The file copy runs on a ThreadPlus worker, and the dialog and toast are
                    // updated on the main looper afterwards. The log calls below run on the
                    // worker, right after the main-thread work is posted.
                    ThreadPlus.execute(() -> {
                        boolean success = FileSaveHelper.saveToStorageDir(XBSurfaceActivity.this, filePath);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // 保存成功或者失败
                            if (saveLoadingDialog != null && saveLoadingDialog.isShowing()) {
                                saveLoadingDialog.dismiss();
                            }
                            if (success) {
                                XBToast.makeToast(XBSurfaceActivity.this, 1, UIUtils.getString(R.string.video_had_save_goto_album)).show();
                                Logger.d("XBSurfaceActivity", "视频已保存到相册！");
                                PraiseDialogManager.getInstance().getClass();
                            } else {
                                XBToast.makeToast(XBSurfaceActivity.this, 1, UIUtils.getString(R.string.video_save_album_error_retry)).show();
                                Logger.d("XBSurfaceActivity", "保存失败！");
                            }
                        });
                        //统计埋点
                        XBEventUtils.logButtonClick(success ? 1 : 0, "iv_save", "XBSurfaceActivity");
                        XBEventUtils.logSaveEvent("XBSurfaceActivity", success);
                    });
                }
            }).show();
        } else if (view.getId() == R.id.iv_share) {// 分享
            updatePlayState(200);
            boolean success = SystemShareUtils.shareFile(this, filePath);
            Logger.d("XBSurfaceActivity", success ? "分享成功" : "分享失败");
            //统计埋点
            XBEventUtils.logButtonClick(success ? 1 : 0, "iv_share", "XBSurfaceActivity");
        } else if (view.getId() == R.id.iv_delete) {//删除
            updatePlayState(200);
            new ConfirmDialog(this, UIUtils.getString(R.string.dialog_delete_title),
                    String.format(getResources().getString(R.string.dialog_delete_tips), 7), new ICallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    //添加到已删除视频
                    ClearCacheManager.addPath(filePath);
                    XBToast.makeToast(XBSurfaceActivity.this, 0, UIUtils.getString(R.string.file_has_trash)).show();
                    EventBus.getDefault().post(new UpdateVideoEvent());
                    finish();
                }
            }).show();
        } else if (view.getId() == R.id.tv_delete) {//真正的删除
            new ConfirmDialog(this, UIUtils.getString(R.string.dialog_delete_real_title),
                    UIUtils.getString(R.string.dialog_delete_real_tips), new ICallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    //从已删除列表移除并删除文件
                    ClearCacheManager.removePath(filePath);
                    if (VideoDataUtils.deleteVideo(XBSurfaceActivity.this, filePath)) {
                        XBToast.makeToast(XBSurfaceActivity.this, 0, UIUtils.getString(R.string.video_delete_success)).show();
                        finish();
                    } else {
                        XBToast.makeToast(XBSurfaceActivity.this, 0, UIUtils.getString(R.string.video_delete_failed_retry)).show();
                    }
                }
            }).show();
        } else if (view.getId() == R.id.tv_recover) {//恢复
            // Recovering only takes the path off the trashed list; the file itself is never
            // touched, and the page closes at once.
            ClearCacheManager.removePath(filePath);
            finish();
        }
    }
    //endregion ============================= 页面点击事件处理 END ==================================

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closing is logged here and also in finish(), so a normal close records both
        // "xb_play_finish" and "xb_close".
        XBEventUtils.logVideoPlayPage("xb_close");
    }
}
