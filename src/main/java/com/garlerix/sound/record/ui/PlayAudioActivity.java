package com.garlerix.sound.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlerix.sound.record.R;

import g.BaseActivity;

import h6.PlayBackListener;
import h6.PlayMoreListener;
import h6.PlaySpeedListener;
import h6.PlayRateListener;
import h6.PlayShareListener;
import h6.PlayLoopListener;
import h6.PlayPrevListener;
import h6.PlayNextListener;

import p6.Logger;
import p6.ProgressTimer;
import p6.VideoDataUtils;

import q5.ClickListener;

import w3.PrivacyHelper;

import b6.AudioItem;

/**
 * Plays one audio file named by the "audio_path_name" extra. It finishes at once when there is no
 * intent, the extra is empty, or VideoDataUtils returns no item for the path.
 */
public class PlayAudioActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * 正在使用的音频
     */
    public MediaPlayer mediaPlayer;

    public ImageView backIcon;
    public ImageView moreIcon;

    public TextView titleText;
    public TextView currentTimeText;
    public TextView durationText;
    public SeekBar seekBar;
    public ImageView prevButton;
    public ImageView nextButton;
    public ImageView playButton;

    public LinearLayout speedLayout;
    public TextView speedText;

    public LinearLayout rateLayout;
    public LinearLayout shareLayout;
    public LinearLayout loopLayout;

    public ProgressTimer progressTimer;

    public String audioPath;
    public AudioItem audioItem;
    public float playbackSpeed = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio_activity);

        backIcon = findViewById(R.id.back_icon);
        moreIcon = findViewById(R.id.play_audio_more_action);
        titleText = findViewById(R.id.play_audio_title);
        currentTimeText = findViewById(R.id.play_audio_current_time);
        durationText = findViewById(R.id.play_audio_total);
        seekBar = findViewById(R.id.play_audio_seek_bar);
        prevButton = findViewById(R.id.play_audio_prev);
        nextButton = findViewById(R.id.play_audio_next);
        playButton = findViewById(R.id.play_audio_play_icon);

        speedLayout = findViewById(R.id.play_audio_speed_layout);
        rateLayout = findViewById(R.id.play_audio_rate_layout);
        shareLayout = findViewById(R.id.play_audio_share_layout);
        speedText = findViewById(R.id.play_audio_speed_text);
        loopLayout = findViewById(R.id.play_audio_loop_layout);
        backIcon.setOnClickListener(new PlayBackListener(this));
        moreIcon.setOnClickListener(new PlayMoreListener(this));
        speedLayout.setOnClickListener(new PlaySpeedListener(this));
        rateLayout.setOnClickListener(new PlayRateListener(this));
        shareLayout.setOnClickListener(new PlayShareListener(this));
        loopLayout.setOnClickListener(new PlayLoopListener(this));
        prevButton.setOnClickListener(new PlayPrevListener(this));
        nextButton.setOnClickListener(new PlayNextListener(this));

        Intent intent = getIntent();
        if (null != intent) {
            audioPath = intent.getStringExtra("audio_path_name");
            if (!TextUtils.isEmpty(audioPath)) {
                audioItem = VideoDataUtils.getAudioItem(audioPath);
                if (null != audioItem) {
                    titleText.setText(audioItem.title);

                    // If setDataSource or prepareAsync throws, preparePlayer is skipped. Then
                    // progressTimer stays null and the play button gets no click listener.
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(audioPath);
                        // 异步准备音频，不会阻塞住主线程的操作
                        mediaPlayer.prepareAsync();
                        // Listeners are attached after prepareAsync returns. MediaPlayer delivers
                        // onPrepared through the creating thread's looper, so it cannot run before
                        // onCreate finishes.
                        preparePlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Wires the player callbacks, seek bar, a 1 s progress timer and the play/pause toggle. It
     * needs mediaPlayer already created, and startPlayback/stopPlayback rely on progressTimer
     * being set here.
     */
    public final void preparePlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int totalTime = mediaPlayer.getDuration();
                int time = mediaPlayer.getCurrentPosition();
                // The seek bar range and progress are player milliseconds, so a progress value can
                // go straight into seekTo.
                seekBar.setMax(totalTime);
                seekBar.setProgress(time);

                currentTimeText.setText(PrivacyHelper.formatTime(time, "mm:ss", true));
                durationText.setText(PrivacyHelper.formatTime(totalTime, "mm:ss", true));
                playButton.setSelected(true);
                // 启动播放
                startPlayback(PlayAudioActivity.this);
            }
        });

        // 播放完毕回调
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.d("PlayAudioActivity", "播放完毕");
                stopPlayback(PlayAudioActivity.this);
            }
        });

        // 播放失败回调
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Logger.d("PlayAudioActivity", "播放错误");
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // ends in stopPlayback like a normal finish.
                return false;
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Logger.d("PlayAudioActivity", "定位完成");
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Runs for user drags and for the timer's setProgress alike, so the time label
                // follows both.
                currentTimeText.setText(PrivacyHelper.formatTime(seekBar.getProgress(), "mm:ss", true));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 可处理start seek事件
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 更改播放进度
                mediaPlayer.seekTo(seekBar.getProgress());
                currentTimeText.setText(PrivacyHelper.formatTime(seekBar.getProgress(), "mm:ss", true));
            }
        });

        // Each tick moves only the seek bar. The current-time label follows through
        // onProgressChanged.
        progressTimer = new ProgressTimer(1000L, new ProgressTimer.TickListener() {
            @Override
            public void onTick() {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
        });
        playButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // A selected button means playing, so clicking a selected button pauses.
                if (!view.isSelected()) {
                    startPlayback(PlayAudioActivity.this);
                } else {
                    stopPlayback(PlayAudioActivity.this);
                }
            }
        });
    }

    /**
     * Starts the player and timer only when not already playing, so repeated calls never start the
     * timer twice. The button state is set either way.
     */
    public static void startPlayback(PlayAudioActivity activity) {
        if (!activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.start();
            activity.progressTimer.start();
        }
        activity.playButton.setSelected(true);
    }

    /**
     * Pauses rather than stops, so a later startPlayback resumes from the same position.
     */
    public static void stopPlayback(PlayAudioActivity activity) {
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            activity.progressTimer.stop();
        }
        activity.playButton.setSelected(false);
    }

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Activity from, String audioPath) {
        Intent intent = new Intent(from, PlayAudioActivity.class);
        intent.putExtra("audio_path_name", audioPath);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is stopped first so no later tick calls getCurrentPosition on a released or
        // null player.
        if (null != progressTimer) {
            progressTimer.stop();
        }
        if (null != mediaPlayer) {
            // stop() is illegal in some player states, for example when setDataSource failed,
            // hence the catch.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
