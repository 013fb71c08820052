/*
 * Plays a video from a URL on a SurfaceView, resizing the view to keep the video's aspect ratio,
 * and reports duration, start, progress, size changes and end to one OnVideoPlayingListener. Call
 * setUrl, then prepareVideo; when preparation finishes, the prepared callback sizes the view,
 * starts playback, applies any stored speed and starts the progress timer. The surface callback
 * attaches the display once the surface exists, and surfaceDestroyed, onError and finishVideo stop
 * the timer. The playing flag is kept by this class, set by togglePlay, preparation, errors and
 * completion, rather than read back from the player.
 */
package com.garlerix.screen.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.utils.TimerTaskUtil;

import java.io.IOException;

public class XBSurfaceView extends SurfaceView implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, TimerTaskUtil.ITimerTaskListener {
    public final Context context;
    public final MediaPlayer mediaPlayer;
    public final SurfaceHolder surfaceHolder;
    public OnVideoPlayingListener videoPlayingListener;
    /**
     * Display size in pixels, read once here; showFullScreen passes the two values swapped as
     * width and height.
     */
    public final float screenWidth;
    public final float screenHeight;
    /**
     * View size captured when preparation completes; it stays zero before that, which makes
     * onVideoSizeChanged skip resizing.
     */
    public float viewWidth;
    public float viewHeight;
    public float videoWidth;
    public float videoHeight;
    public final TimerTaskUtil timerTask;
    public String videoUrl;
    public boolean playing;
    /**
     * Kept even while the player cannot take it yet; prepareVideo applies it after preparation
     * whenever it differs from 1.
     */
    public float playSpeed = 1;

    public XBSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mediaPlayer = new MediaPlayer();
        surfaceHolder = getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 获取屏幕高宽
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity; any other context throws ClassCastException here and in
        // the full-screen methods.
        Activity activity = (Activity) this.context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        surfaceHolder.addCallback(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // onTick() is this timer's tick callback; surfaceDestroyed and onError stop it.
        timerTask = new TimerTaskUtil(1000, this);
    }

    /**
     * 播放倍速
     */
    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setUrl(String url) {
        this.videoUrl = url;
    }

    /**
     * @param speed            播放倍速
     */
    public void setPlaySpeed(float speed) {
        // Non-positive or unchanged speeds return early, so playSpeed keeps its last accepted
        // value.
        if (speed <= 0 || playSpeed == speed) {
            return;
        }
        playSpeed = speed;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playSpeed));
            } else {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playSpeed));
                // Pausing after the speed change keeps a player that was not playing from being
                // left running.
                mediaPlayer.pause();
            }
        } catch (Throwable e) {
            // Failures are only logged; playSpeed is already updated, so a later prepareVideo
            // still applies it.
            Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
        }
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        this.videoPlayingListener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Landscape, with the video fitted to the whole screen (its sides swap in landscape).
     */
    public final void showFullScreen() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fitVideoSize(screenHeight, screenWidth);
    }

    /**
     * Portrait, with the video fitted back into the view size read at prepare time.
     */
    public final void showNotFullScreen() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fitVideoSize(viewWidth, viewHeight);
    }

    /**
     * Stops the progress timer and releases the player; the view cannot play again afterwards.
     */
    public final void finishVideo() {
        timerTask.stop();
        // stop() throws IllegalStateException in some player states; catching it lets release()
        // still run.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            Logger.e("XBSurfaceView", "finishVideo() stop() 异常了：" + e.getLocalizedMessage(), e);
        }
        mediaPlayer.release();
    }

    public final void togglePlay() {
        // Decides from the player's own state, not the playing flag, and then brings the flag in
        // line.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playing = false;
        } else {
            mediaPlayer.start();
            playing = true;
        }
    }

    public final void prepareVideo() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(videoUrl);
            // Preparation runs asynchronously; an IOException from setDataSource is logged and
            // nothing else happens.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // These are the laid-out view size at this moment, and they become the bounds
                // showNotFullScreen returns to.
                viewWidth = getWidth();
                viewHeight = getHeight();
                fitVideoSize(viewWidth, viewHeight);
                mp.start();
                if (playSpeed != 1) {
                    try {
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playSpeed));
                    } catch (Throwable e) {
                        Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
                    }
                }
                videoPlayingListener.onDurationReady(mp.getDuration());
                timerTask.start();
                playing = true;
                videoPlayingListener.onStart();
            });
        } catch (IOException e) {
            Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
        }
    }

    public final void fitVideoSize(float width, float height) {
        // Uses the smaller ratio so the video fits inside both bounds; e.g. bounds 1080x600 and a
        // 1920x1080 video give scale min(0.5625, 0.5556) = 0.5556, so the view becomes 1066x600
        // after truncation to int.
        float scale = Math.min(width / videoWidth, height / videoHeight);
        float videoNewWidth = videoWidth * scale;
        float videoNewHeight = videoHeight * scale;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) videoNewWidth;
        params.height = (int) videoNewHeight;
        setLayoutParams(params);
    }

    @Override
    public void onTick() {
        if (videoPlayingListener != null && mediaPlayer != null) {
            // Query failures are only logged, so a tick never throws out of onTick.
            try {
                videoPlayingListener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
            } catch (Throwable e) {
                Logger.e("XBSurfaceView", e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        timerTask.stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        timerTask.stop();
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which reports the end to the listener.
        return playing = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        videoPlayingListener.onPlayEnd();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The new size is stored at once, but resizing waits until the view size is known from
        // preparation.
        videoWidth = width;
        videoHeight = height;
        if (viewWidth > 0 && viewHeight > 0) {
            fitVideoSize(viewWidth, viewHeight);
        }
        if (videoPlayingListener != null) {
            videoPlayingListener.onVideoSize();
        }
    }

    public interface OnVideoPlayingListener {

        void onDurationReady(int duration);

        void onStart();

        void onPlayEnd();

        void onVideoSize();

        void onProgress(int total, int progress);

    }

}
