/*
 * Plays one video file, with a full-screen mode, and lets the user pause, change speed, seek,
 * delete, save to the album or share it. The path arrives in the video_file_path extra. onCreate
 * finishes at once if the path is missing; otherwise it passes the path to XBSurfaceView, whose
 * MediaPlayer is prepared in the first onResume and stopped and released in finish. onClick
 * handles every button by view id. Playback changes go through setPlayState, which also brings up
 * the top and bottom control bars. The bars share one pending hide task on mainHandler, so they
 * disappear 3 s after the last interaction.
 */
package com.garlerix.sound.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerix.sound.record.R;
import com.garlerix.sound.record.event.UpdateVideoEvent;
import com.garlerix.sound.record.ui.view.MarqueeTextView;

import f6.ThreadUtils;

import g.h_2;

import h6.PlaySpeedSelectListener;
import h6.VideoSeekBarChangeListener;

import java.io.IOException;

import j6.DialogCallback;

import k6.ConfirmDialog;
import k6.LoadingDialog;

import n6.PlaySpeedPopupWindow;

import p6.AlbumUtils;
import p6.Analytics;
import p6.Logger;
import p6.ShareUtils;
import p6.ToastUtils;
import p6.VideoDataUtils;

import s5.AlbumSaveNotifier;

import v7.EventBus;

import w3.PrivacyHelper;

public class XBSurfaceActivity extends h_2 implements View.OnClickListener {
    // 全屏状态
    public boolean fullScreen;
    public RelativeLayout rootLayout;
    public ImageView playButton;
    public TextView speedText;
    public TextView durationText;
    public TextView currentTimeText;
    public ImageView pauseButton;
    public ImageView fullScreenButton;
    public SeekBar seekBar;
    public XBSurfaceView surfaceView;
    public LinearLayout topControls;
    public LinearLayout bottomControls;
    /**
     * onClick reads this to decide whether a tap on the background hides the bars or shows them;
     * only setControlsVisible keeps it in step with the views.
     */
    public volatile boolean controlsVisible;
    // 保存
    public ImageView saveButton;

    // 视频文件地址
    public String filePath;

    // 保存的进度弹窗
    public LoadingDialog progressDialog;

    public MarqueeTextView titleText;
    public ImageView shareButton;
    public ImageView deleteButton;

    /**
     * Set in the first onResume so the player is set up once for each activity instance; later
     * resumes skip preparation.
     */
    public volatile boolean videoPrepared;

    /**
     * Main-looper handler used only to post and cancel hideControlsTask.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int sdkInt = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // FLAG_FULLSCREEN hides the status bar. On API 28 and above the window also draws into a
        // display cutout on the short edges, and the layout flags let the content extend under the
        // system bars with stable insets.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (sdkInt >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.activity_surface_view);

        // 根布局
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        ImageView imageView = (ImageView) findViewById(R.id.back_button);
        playButton = (ImageView) findViewById(R.id.play_button);
        fullScreenButton = (ImageView) findViewById(R.id.full_screen_button);
        speedText = (TextView) findViewById(R.id.tv_speed);
        fullScreenButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currentTimeText = (TextView) findViewById(R.id.currentTime);
        durationText = (TextView) findViewById(R.id.duration);
        surfaceView = (XBSurfaceView) findViewById(R.id.mSurfaceView);
        topControls = (LinearLayout) findViewById(R.id.root_control);
        bottomControls = (LinearLayout) findViewById(R.id.bottom_control);
        pauseButton = (ImageView) findViewById(R.id.pause_button);

        rootLayout.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.save_button);
        shareButton = (ImageView) findViewById(R.id.share_button);
        deleteButton = (ImageView) findViewById(R.id.delete_button);

        imageView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        // Android 6.0 以下隐藏倍速按钮
        if (sdkInt < Build.VERSION_CODES.M) {
            // Hiding the speed text below API 23 also makes the speed branch in onClick
            // unreachable there.
            speedText.setVisibility(View.GONE);
        }

        // 标题
        titleText = (MarqueeTextView) findViewById(R.id.title_text);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_layout);

        Intent intent = getIntent();
        // finish() does not stop onCreate, so the listeners below are still set. An activity that
        // finishes inside onCreate goes straight to onDestroy without onResume, so the player is
        // never prepared with a missing path.
        if (null == intent) {
            Logger.e("XBSurfaceActivity", "initData() intent为空，finish");
            finish();
        } else {
            filePath = intent.getStringExtra("video_file_path");
            if (TextUtils.isEmpty(filePath)) {
                Logger.e("XBSurfaceActivity", "initData() mFilePath为空，finish");
                finish();
            } else {
                surfaceView.setUrl(filePath);

                titleText.setText(VideoDataUtils.getFileName(filePath));

                // Created only when a path is present and left null otherwise, which is why the
                // save flow null-checks it.
                progressDialog = new LoadingDialog(this, "保存中...");
            }
        }

        surfaceView.setOnVideoPlayingListener(new VideoPlayingListener(this));

        // 进度条拖动监听
        seekBar.setOnSeekBarChangeListener(new VideoSeekBarChangeListener(this));

        // 入口显示
        Analytics.track("xb_show");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the root layout falls through to the bar toggle at the end. Each button branch
        // returns, and an id that matches no branch does nothing.
        if (id != R.id.root_layout) {
            if (id == R.id.back_button) {
                // In full screen, the back button first returns to portrait instead of closing, so
                // leaving from full screen takes two taps.
                if (fullScreen) {
                    toggleFullScreen();
                } else {
                    finish();
                }

                Analytics.track("xb_back");
                return;
            }

            if (id == R.id.play_button) {
                // play_button toggles playback (300). pause_button, which setPlayState shows only
                // while paused, always resumes (100).
                setPlayState(300);
                return;
            }
            if (id == R.id.pause_button) {
                setPlayState(100);
                return;
            }

            if (id == R.id.full_screen_button) {
                toggleFullScreen();
                showControlsTemporarily();
                return;
            }

            if (id == R.id.delete_button) {
                // Delete, save and share each pause playback first (200), so the video doesn't
                // keep running behind the dialog or the share screen.
                setPlayState(200);
                ConfirmDialog dialog = new ConfirmDialog(XBSurfaceActivity.this,
                        getResources().getString(R.string.delete_title),
                        getResources().getString(R.string.delete_tip),
                        new DialogCallback() {
                            @Override
                            public void onCancel() {
                                // 点击取消不操作
                            }

                            @Override
                            public void onConfirm() {
                                // 删除当前播放的视频文件
                                boolean deleteSuc = VideoDataUtils.deleteVideo(XBSurfaceActivity.this, filePath);
                                // On success, subscribers get an UpdateVideoEvent through EventBus
                                // and then the screen closes. On failure the user stays here and
                                // can retry.
                                if (deleteSuc) {
                                    Toast toast = ToastUtils.makeText(XBSurfaceActivity.this, "删除成功!", Toast.LENGTH_SHORT);
                                    toast.show();
                                    Logger.d("XBSurfaceActivity", "删除完成，发送刷新通知");
                                    EventBus.getDefault().post(new UpdateVideoEvent());

                                    // 删除后，停止播放并关闭页面
                                    finish();
                                } else {
                                    Toast toast = ToastUtils.makeText(XBSurfaceActivity.this, "删除失败，请重试!", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                dialog.show();
                // Reported with -1 as soon as the dialog opens, before the user has chosen.
                Analytics.trackResult("iv_delete", "XBSurfaceActivity", -1);
                return;
            }
            if (id == R.id.save_button) {
                setPlayState(200);

                // 点击保存
                ConfirmDialog dialog = new ConfirmDialog(XBSurfaceActivity.this,
                        getResources().getString(R.string.save_title),
                        getResources().getString(R.string.save_tip),
                        new DialogCallback() {
                            @Override
                            public void onCancel() {
                                // 点击取消不操作
                            }

                            @Override
                            public void onConfirm() {
                                // The isShowing check keeps a second confirm from calling show on
                                // a dialog that is already up.
                                if (null != progressDialog && !progressDialog.isShowing()) {
                                    progressDialog.show();
                                }

                                // Saving runs on a ThreadUtils worker; the result is posted back
                                // to the main looper, where the dialog is dismissed and the toast
                                // shown.
                                ThreadUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean saveSuc = AlbumUtils.saveVideoToAlbum(filePath, XBSurfaceActivity.this);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != progressDialog && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                if (saveSuc) {
                                                    // 成功保存
                                                    Toast toast = ToastUtils.makeText(XBSurfaceActivity.this, "视频已保存到相册，请前往相册查看！", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Logger.d("XBSurfaceActivity", "视频已保存到相册！");

                                                    AlbumSaveNotifier.Holder.INSTANCE.onVideoSaved();
                                                } else {
                                                    Toast toast = ToastUtils.makeText(XBSurfaceActivity.this, "视频保存相册失败，请重试！", Toast.LENGTH_LONG);
                                                    toast.show();
                                                    Logger.d("XBSurfaceActivity", "保存失败！");
                                                }
                                            }
                                        });
                                        // Runs on the worker thread and may fire before the posted
                                        // UI runnable has run.
                                        Analytics.trackResult("iv_save", "XBSurfaceActivity", saveSuc ? 1 : 0);
                                    }
                                });
                            }
                        });
                dialog.show();
                return;
            }
            if (id == R.id.share_button) {
                // 点击分享
                setPlayState(200);
                // The share result is only logged and reported; no toast is shown either way.
                boolean shareSuc = ShareUtils.shareVideo(XBSurfaceActivity.this, filePath);
                Logger.d("XBSurfaceActivity", shareSuc ? "分享成功" : "分享失败");

                Analytics.trackResult("iv_share", "XBSurfaceActivity", shareSuc ? 1 : 0);
                return;
            }
            if (id == R.id.tv_speed) {
                // The popup receives the current speed and a PlaySpeedSelectListener bound to this
                // activity for the user's choice.
                PlaySpeedPopupWindow popupWindow = new PlaySpeedPopupWindow(this, surfaceView.getPlaySpeed(), new PlaySpeedSelectListener(this));

                // 先测量弹窗大小，再显示在倍速按钮上方
                View contentView = popupWindow.getContentView();
                int widthMeasureSpec;
                // Each side is measured UNSPECIFIED when the popup uses WRAP_CONTENT and EXACTLY
                // otherwise, so the content view has a measured size before the offsets are worked
                // out.
                if (popupWindow.getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    widthMeasureSpec = View.MeasureSpec.UNSPECIFIED;
                } else {
                    widthMeasureSpec = View.MeasureSpec.EXACTLY;
                }
                int size = View.MeasureSpec.getSize(popupWindow.getWidth());
                int widthSpec = View.MeasureSpec.makeMeasureSpec(size, widthMeasureSpec);
                int height = popupWindow.getHeight();
                int heightSpec;
                if (popupWindow.getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    heightSpec = View.MeasureSpec.UNSPECIFIED;
                } else {
                    heightSpec = View.MeasureSpec.EXACTLY;
                }
                int measureHeight = View.MeasureSpec.getSize(height);
                int heightSpec2 = View.MeasureSpec.makeMeasureSpec(measureHeight, heightSpec);
                contentView.measure(widthSpec, heightSpec2);

                // The offsets put the popup's right edge on the button's right edge and its bottom
                // at the button's vertical middle. With a 200 x 300 popup and an 80 x 60 button, x
                // = 80 - 200 = -120 and y = -300 - 30 = -330, measured from the button's
                // bottom-left.
                int width = -popupWindow.getContentView().getMeasuredWidth() + speedText.getWidth();
                int height2 = -popupWindow.getContentView().getMeasuredHeight() - (speedText.getHeight() / 2);
                popupWindow.showAsDropDown(speedText, width, height2, Gravity.START);
                return;
            }
            return;
        }
        // 显示/隐藏控制栏
        if (controlsVisible) {
            // Hiding doesn't cancel the pending hide task; when it runs later it only sets the
            // bars hidden again.
            setControlsVisible(false);
        } else {
            showControlsTemporarily();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPrepared) {
            return;
        }
        videoPrepared = true;

        // The player's data source is read back from surfaceView.url, which setUrl fills.
        surfaceView.setUrl(filePath);

        // The stream type is set before setDataSource and prepare so that MediaPlayer applies it.
        // prepareAsync returns at once, and VideoPreparedListener takes over the prepared player.
        surfaceView.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            surfaceView.mediaPlayer.setDataSource(surfaceView.url);
            surfaceView.mediaPlayer.prepareAsync();
            surfaceView.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(surfaceView));
        } catch (IOException e) {
            // An IOException from setDataSource is only logged; videoPrepared is already true, so
            // later resumes don't retry.
            Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 出口统计
        Analytics.track("xb_close");
    }

    /**
     * super.finish() runs first, and the player is torn down after it, so every route out of the
     * screen, including delete and back, releases the MediaPlayer. stop() throws
     * IllegalStateException when the player is in a state that can't stop, so it has its own catch
     * and release() still runs. The outer catch keeps a failure in release or in the progress
     * updater from escaping finish.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            try {
                surfaceView.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.e("XBSurfaceActivity", "finish() stop() 异常了：" + e.getLocalizedMessage(), e);
            }
            surfaceView.mediaPlayer.release();
            surfaceView.progressUpdater.stop();
        } catch (Throwable e) {
            Logger.e("XBSurfaceActivity", "finish() mXBSurfaceView.finishVideo() 异常了：" + e.getLocalizedMessage(), e);
        }

        // 结束播放统计
        Analytics.track("xb_play_finish");
    }

    /**
     * state 300 toggles playback, 100 makes sure it runs and 200 makes sure it is paused. Any
     * other value changes nothing but still shows the bars and reports. playButton is selected
     * while playing and pauseButton is visible only while paused. The report reads playing after
     * the change, so it names the new state.
     */
    public void setPlayState(int state) {
        // 切换播放状态
        if (state == 300) {
            surfaceView.togglePlayback();
            playButton.setSelected(surfaceView.playing);
            if (surfaceView.playing) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
        // 点击播放
        if (state == 100) {
            if (!surfaceView.playing) {
                surfaceView.togglePlayback();
            }
            playButton.setSelected(true);
            pauseButton.setVisibility(View.GONE);
        }
        // 点击暂停
        if (state == 200) {
            if (surfaceView.playing) {
                surfaceView.togglePlayback();
            }
            playButton.setSelected(false);
            pauseButton.setVisibility(View.VISIBLE);
        }

        // 显示控制栏，3秒后自动隐藏
        showControlsTemporarily();

        // 播放状态统计
        Analytics.track(surfaceView.playing ? "xb_playing" : "xb_pause");
    }

    /**
     * Falls back to 00:00 when PrivacyHelper.formatDuration returns null or empty.
     */
    public static String formatTime(XBSurfaceActivity context, long millis) {
        String time = PrivacyHelper.formatDuration(millis);
        if (TextUtils.isEmpty(time)) {
            return "00:00";
        }
        return time;
    }

    /**
     * A single shared instance, so removeCallbacks in showControlsTemporarily can find and cancel
     * the pending hide.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    public final void showControlsTemporarily() {
        setControlsVisible(true);
        // 3秒后自动隐藏
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask, 3 * 1000);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the bars give up their layout space while hidden.
     */
    public void setControlsVisible(boolean b) {
        int visibility;
        if (b) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        topControls.setVisibility(visibility);
        bottomControls.setVisibility(visibility);
        controlsVisible = b;
    }

    /**
     * The orientation is requested on the activity held in surfaceView.context. Landscape passes
     * screenHeight as the width and screenWidth as the height, swapping the stored screen sizes
     * for the rotated layout; portrait restores normalWidth and normalHeight.
     */
    public void toggleFullScreen() {
        if (fullScreen) {
            ((Activity) surfaceView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            surfaceView.resize(surfaceView.normalWidth, surfaceView.normalHeight);
            fullScreen = false;
        } else {
            ((Activity) surfaceView.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            surfaceView.resize(surfaceView.screenHeight, surfaceView.screenWidth);
            fullScreen = true;
        }

        // The button's selected state follows fullScreen, and the bars are shown again after each
        // switch.
        fullScreenButton.setSelected(fullScreen);
        showControlsTemporarily();

        Analytics.track(fullScreen ? "xb_full_play" : "xb_not_full");
    }
}
