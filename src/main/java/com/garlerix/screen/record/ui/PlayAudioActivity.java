/*
 * Shows a playback screen for audio tracks held by the shared PlayerManager: onCreate picks the
 * list and index, preparePlayer registers this activity as a player listener and either attaches
 * to the track already playing or starts a new one, and the player's callbacks then drive the seek
 * bar, buttons and waveform. The waveform is loaded off the cache or from the file and kept in
 * step with playback by pausing it before each seek and resuming it on seek completion or PLAYING.
 * The static list, index and speed outlive each instance, so callers set them before launching. A
 * sleep timer can be cancelled here without stopping playback.
 */
package com.garlerix.screen.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.room.TaskDispatchRunnable;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.FileUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.media.waveview.AudioWavePlayView;
import com.dream.era.media.waveview.FrameArray;
import com.dream.era.media.waveview.FrameArrayData;
import com.dream.era.media.waveview.ILoadFrameListener;
import com.dream.era.media.waveview.WaveViewUtils;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.player.IPlayAudioListener;
import com.garlerix.screen.record.player.LoopModel;
import com.garlerix.screen.record.player.PlayerManager;
import com.garlerix.screen.record.player.PlayerParams;
import com.garlerix.screen.record.player.PlayerStatus;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.view.VideoSpeedPopupWindow;
import com.garlerix.screen.record.utils.TimerTaskUtil;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays playList from playIndex through PlayerManager, or the one audio file named by the
 * "audio_path_name" extra. It finishes at once when there is no intent, or nothing to play at the
 * index.
 */
public class PlayAudioActivity extends BaseActivity implements IPlayAudioListener {
    /**
     * Index used when no caller has chosen one.
     */
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "PlayAudioActivity";

    /**
     * Waveforms loaded so far, one entry per path; every wave screen reads and trims this cache.
     */
    public static final LinkedList<FrameArrayData> frameCache = new LinkedList<>();

    /**
     * The list and the index to open with; set before the activity starts.
     */
    public static List<VideoInfo> playList = new ArrayList<>();
    public static int playIndex = DEFAULT_VALUE;

    private static float playSpeed = 1.0f;

    /**
     * 正在播放的音频
     */
    public VideoInfo videoInfo;
    /**
     * Waveform load results are posted here so they reach the view on the main thread whatever
     * thread the loader calls back on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageView backIcon;
    public ImageView moreIcon;

    public TextView titleText;
    public TextView startTimeText;
    public TextView durationText;
    public SeekBar seekBar;
    public ImageView prevButton;
    public ImageView nextButton;
    public ImageView playButton;
    public TextView skipPreText;
    public TextView skipNextText;
    public AudioWavePlayView waveView;

    public LinearLayout speedLayout;
    public TextView speedText;

    public LinearLayout toTextLayout;
    public LinearLayout loopLayout;
    public ImageView loopButton;
    public ImageView timerButton;
    public TextView timerDurationText;

    /**
     * Counts the sleep timer down to PlayerManager.lastSyncTime (see DispatchRunnable case 17).
     */
    public TimerTaskUtil timerTask;

    /**
     * Null or empty when the screen was opened through Companion with a list instead of a file
     * path.
     */
    public String audioPath;
    /**
     * True only once frames are set on waveView; the pause and play helpers do nothing while it is
     * false, so a half-loaded waveform is never started.
     */
    private boolean waveInitialized;
    /**
     * Set while the user holds the seek bar thumb, so PLAYING progress updates do not pull it away
     * from the finger.
     */
    private boolean seekDragging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio_activity);

        backIcon = findViewById(R.id.back_icon);
        moreIcon = findViewById(R.id.play_audio_more_action);
        titleText = findViewById(R.id.play_audio_title);
        startTimeText = findViewById(R.id.play_audio_current_time);
        durationText = findViewById(R.id.play_audio_total);
        seekBar = findViewById(R.id.play_audio_seek_bar);
        prevButton = findViewById(R.id.play_audio_prev);
        nextButton = findViewById(R.id.play_audio_next);
        playButton = findViewById(R.id.play_audio_play_icon);
        skipPreText = findViewById(R.id.tv_skip_pre);
        skipNextText = findViewById(R.id.tv_skip_next);
        waveView = findViewById(R.id.waveview);

        speedLayout = findViewById(R.id.play_audio_speed_layout);
        toTextLayout = findViewById(R.id.ll_to_text);
        speedText = findViewById(R.id.play_audio_speed_text);
        loopLayout = findViewById(R.id.play_audio_loop_layout);
        loopButton = findViewById(R.id.iv_loop_model);
        timerButton = findViewById(R.id.iv_timer);
        timerDurationText = findViewById(R.id.tv_timer);
        backIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            protected void doClick(View v) {
                finish();
            }
        });
        // The number passed to each listener selects the action it performs; the same number can
        // mean different things in the two listener classes.
        moreIcon.setOnClickListener(new PlayAudioClickListener(this, 0));
        timerButton.setOnClickListener(new PlayAudioClickListener(this, 1));
        timerDurationText.setOnClickListener(new PlayAudioClickListener(this, 2));
        toTextLayout.setOnClickListener(new PlayAudioClickListener(this, 3));
        speedLayout.setOnClickListener(new PlayAudioClickListener(this, 5));
        skipPreText.setOnClickListener(new PlayAudioClickListener(this, 6));
        skipNextText.setOnClickListener(new PlayAudioClickListener(this, 7));
        playButton.setOnClickListener(new PlayAudioClickListener(this, 8));
        loopLayout.setOnClickListener(new PlayerControlClickListener(7));
        prevButton.setOnClickListener(new PlayerControlClickListener(5));
        nextButton.setOnClickListener(new PlayerControlClickListener(6));

        Intent intent = getIntent();
        if (null != intent) {
            audioPath = intent.getStringExtra("audio_path_name");
            // The extra names one file, played alone; without it playList and playIndex are used.
            if (!TextUtils.isEmpty(audioPath)) {
                VideoInfo audioItem = VideoDataUtils.getAudioInfo(audioPath);
                // A fresh list replaces whatever Companion stored, so a path extra always wins
                // over a previously set list.
                playList = new ArrayList<>();
                if (null != audioItem) {
                    playList.add(audioItem);
                }
                playIndex = 0;
            }
            // If the path could not be read, playList is empty and index 0 fails 0 < 0, so the
            // screen closes instead of playing; the same happens for a stale playIndex past the
            // end of a shorter list.
            if (playIndex >= 0 && playIndex < playList.size()) {
                preparePlayer();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Registers for the player's callbacks and wires the seek bar. The track already current in
     * PlayerManager (opened from the mini player) keeps playing; any other starts from the list.
     */
    public final void preparePlayer() {
        PlayerManager.INSTANCE.addAudioPlayerListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Runs for user drags and for the player's progress alike, so the time label
                // follows both.
                startTimeText.setText(DateUtils.formatDuration(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 更改播放进度
                seekDragging = false;
                seekTo5(seekBar.getProgress());
                startTimeText.setText(DateUtils.formatDuration(seekBar.getProgress()));
            }
        });
        // Safe only because onCreate checked playIndex against playList.size() before calling this
        // method.
        videoInfo = playList.get(playIndex);
        titleText.setText(videoInfo.title);
        // Speed and loop mode are shown from the player's current params at once, before any
        // status callback arrives.
        onParamsChanged(PlayerManager.getParams());
        PlayerStatus status = PlayerManager.INSTANCE.getPlayerStatus();
        // A reference comparison: a VideoInfo with the same fields but a different instance counts
        // as a different track and restarts playback from the list.
        if (videoInfo == PlayerManager.INSTANCE.getCurVideoInfo()
                && (status == PlayerStatus.PLAYING || status == PlayerStatus.PAUSE_PLAY)) {
            showPrepared();
            playButton.setSelected(PlayerManager.INSTANCE.isPlaying());
        } else {
            // The player gets its own copy, so later changes to the static playList do not alter
            // the queue it is playing.
            PlayerManager.INSTANCE.setAudioList(new ArrayList<>(playList));
            PlayerManager.INSTANCE.startPlay(playIndex);
        }
        // Reached only after a successful start; the early finish paths in onCreate leave the
        // default RESULT_CANCELED for the launcher.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Shows the current track's title, length and neighbours, and its waveform.
     */
    private void showPrepared() {
        int totalTime = PlayerManager.INSTANCE.getDuration();
        int time = PlayerManager.INSTANCE.getPositionMs();
        // The seek bar range and progress are player milliseconds, so a progress value can go
        // straight into seekTo.
        seekBar.setMax(totalTime);
        seekBar.setProgress(time);
        titleText.setText(videoInfo.title);
        startTimeText.setText(DateUtils.formatDuration(time));
        durationText.setText(DateUtils.formatDuration(totalTime));
        // Enabled state comes from the player's queue, which may differ from playList when the
        // screen attached to an already playing track.
        prevButton.setEnabled(PlayerManager.INSTANCE.hasPrevious());
        nextButton.setEnabled(PlayerManager.INSTANCE.hasNext());
        handleWaveData();
    }

    /**
     * Shows the cached waveform of the track, or loads it; case 12 of TaskDispatchRunnable caches
     * the loaded one and shows it while the track is still current.
     */
    private void handleWaveData() {
        // Marked uninitialised before clearing so no pause or play call touches the waveform while
        // it is being replaced.
        waveInitialized = false;
        waveView.clear();
        FrameArray frameArray = WaveViewUtils.INSTANCE.findFrameArray(videoInfo.filePath, frameCache);
        // A cached entry with zero frames is treated as missing and reloaded.
        if (frameArray != null && frameArray.getFrames().size() > 0) {
            resetWaveFrames7(frameArray, videoInfo.durationMs);
            return;
        }
        WaveViewUtils.INSTANCE.loadFrameArray2(this, videoInfo.filePath, videoInfo.durationMs, 40, new ILoadFrameListener() {
            @Override
            public void onLoadSuccess(String filePath, FrameArray frames) {
                mainHandler.post(new TaskDispatchRunnable(filePath, frames, PlayAudioActivity.this, 12));
            }

            @Override
            public void onLoadError(int code, String msg) {
                // On failure the waveform simply stays cleared; playback is unaffected.
                Logger.d(TAG, "onLoadError() called; code = " + code + ", msg = " + msg);
            }
        });
    }

    /**
     * Installs frames and matches the waveform to the player: pause, clear, set frames, mark
     * initialised, jump to the current position, and resume only if the player is playing; marking
     * initialised must come before playWaveView or that call would do nothing.
     */
    public void resetWaveFrames7(FrameArray frameArray, long totalDuration) {
        pauseWaveView13();
        waveView.clear();
        waveView.setFrames(frameArray, totalDuration);
        waveInitialized = true;
        waveView.setCurrentPosition(PlayerManager.INSTANCE.getPositionMs());
        if (PlayerManager.INSTANCE.isPlaying()) {
            playWaveView();
        }
    }

    public void pauseWaveView13() {
        if (waveInitialized && waveView.isPlaying()) {
            waveView.pause();
        }
    }

    /**
     * Plays at the shared playSpeed so the waveform scrolls at the same rate as the audio.
     */
    private void playWaveView() {
        if (waveInitialized && !waveView.isPlaying()) {
            waveView.play(playSpeed);
        }
    }

    /**
     * Moves playback to position (ms); the waveform follows in onSeekComplete.
     */
    public void seekTo5(int position) {
        // The waveform is paused first so it does not keep moving from the old position while the
        // player seeks.
        pauseWaveView13();
        PlayerManager.INSTANCE.seekTo(position);
    }

    /**
     * Cancels the sleep timer without touching playback.
     */
    public void clearTimer() {
        if (null != timerTask) {
            timerTask.stop();
            timerTask = null;
        }
        // The pending sync task is removed and lastSyncTime zeroed so a countdown already
        // scheduled on the player's handler does not fire after cancelling.
        PlayerManager.mainHandler.removeCallbacks(PlayerManager.syncTask);
        PlayerManager.lastSyncTime = 0L;
        timerButton.setSelected(false);
        timerButton.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_timer_play_normal2));
        timerDurationText.setText(UIUtils.getString(R.string.timed_play));
    }

    @Override
    public void onStatusChanged(PlayerStatus status, int progress, PlayerParams params, MediaPlayer mediaPlayer,
                                List<? extends VideoInfo> list, VideoInfo currentVideoInfo, int lastPlayIndex) {
        switch (status) {
            case PREPARED:
                // A new track was prepared, possibly by next, previous or looping inside the
                // player, so the screen adopts the player's track and index before redrawing.
                videoInfo = currentVideoInfo;
                playIndex = lastPlayIndex;
                showPrepared();
                break;
            case PLAYING:
                if (!seekDragging) {
                    seekBar.setProgress(progress);
                }
                playButton.setSelected(true);
                playWaveView();
                break;
            case PAUSE_PLAY:
            case COMPLETE_PLAY:
                // Completion is handled like a pause; any move to the next track arrives later as
                // PREPARED.
                playButton.setSelected(false);
                pauseWaveView13();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the speed and the loop mode the player reports.
     */
    @Override
    public void onParamsChanged(PlayerParams params) {
        if (null == params) {
            return;
        }
        // The static speed is updated here so later waveform playback uses the speed the player
        // actually applied.
        playSpeed = params.getSpeed();
        speedText.setText("X" + FileUtils.formatPrice(playSpeed));
        // Highlighted for any speed other than normal, e.g. 1.5 or 0.75.
        speedLayout.setSelected(playSpeed != 1.0f);
        LoopModel loopModel = params.loopModel;
        loopButton.setSelected(loopModel != LoopModel.NONE);
        // LIST_LOOP and SINGLE_LOOP get their own icons; NONE and any other value fall back to the
        // no-loop icon.
        loopButton.setImageDrawable(UIUtils.getDrawable(loopModel == LoopModel.LIST_LOOP ? R.drawable.ic_list_loop
                : loopModel == LoopModel.SINGLE_LOOP ? R.drawable.ic_single_loop : R.drawable.ic_none_loop));
    }

    @Override
    public boolean onInfoChanged(MediaPlayer mediaPlayer) {
        // Returns false for every info event; none are handled here.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Logger.d("PlayAudioActivity", "定位完成");
        // The waveform is moved to the player's real position after the seek, since the requested
        // and reached positions can differ.
        if (waveInitialized) {
            waveView.setCurrentPosition(PlayerManager.INSTANCE.getPositionMs());
        }
        if (PlayerManager.INSTANCE.isPlaying()) {
            playWaveView();
        }
    }

    @Override
    public void onPlayFailed(int errorCode, String msg) {
        Logger.d("PlayAudioActivity", "播放错误");
        // The player's message is shown as is; the screen stays open.
        XBToast.makeToast(this, 0, msg).show();
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<VideoInfo> getPlayList() {
        return playList;
    }

    public static float getPlaySpeed() {
        return playSpeed;
    }

    /**
     * The speed the popup chose; the player reports it back through onParamsChanged.
     */
    public static void setPlaySpeed(float speed) {
        // Stored before the player is told, so a waveform started before the params callback
        // already uses the new speed.
        playSpeed = speed;
        PlayerManager.INSTANCE.setSpeed(speed);
    }

    public static float[] getSpeedOptions() {
        // The popup's own array is returned, so any change to it also changes the popup's choices.
        return VideoSpeedPopupWindow.speedOptions;
    }

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Activity from, String audioPath) {
        // Unlike Companion, this intent carries a single file path and leaves starting the
        // activity to the caller.
        Intent intent = new Intent(from, PlayAudioActivity.class);
        intent.putExtra("audio_path_name", audioPath);
        return intent;
    }

    public static final class Companion {
        /**
         * Opens the player on list[position]; launcher hears the result when it closes.
         */
        public static void toPlayAudioActivity(ActivityResultLauncher<Intent> launcher, Context context,
                                               List<VideoInfo> list, int position) {
            // Passed through static fields because the intent carries neither list nor index;
            // onCreate reads them back.
            playList = list;
            playIndex = position;
            launcher.launch(new Intent(context, PlayAudioActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The countdown is stopped first so no later tick reaches a destroyed screen. Playback
        // goes on; the list's mini player shows it.
        if (null != timerTask) {
            timerTask.stop();
        }
        // Unregistering stops player callbacks from updating views of a destroyed screen; the
        // waveform is then paused since it no longer follows the player.
        PlayerManager.INSTANCE.removeAudioPlayerListener(this);
        pauseWaveView13();
    }
}
