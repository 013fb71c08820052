/*
 * Renders a MediaPlayer's video on this SurfaceView and passes playback events to a single
 * VideoPlayingListener. The constructor connects the holder callback and the player's error,
 * completion and size listeners to this view, and surfaceCreated then attaches the surface as the
 * player's display. Size changes are stored and sent up so the host can call fitViewSize, and
 * progress is pushed on each ProgressTimer tick. The playing flag is kept in step by
 * togglePlayback, onError and onCompletion.
 */
package com.garlerix.sound.record.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import util.Logger;
import util.ProgressTimer;

public class XBSurfaceView extends SurfaceView implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, ProgressTimer.TimerListener {

    public Context context;

    public MediaPlayer mediaPlayer;
    public SurfaceHolder surfaceHolder;
    /**播放路径**/
    public String url;
    /**
     * Display size in pixels, read once in the constructor.
     */
    public float screenWidth, screenHeight;
    /**
     * Last size reported by the player; both stay zero until onVideoSizeChanged runs, so
     * fitViewSize must be called after it.
     */
    public float videoWidth, videoHeight;
    /**偏移值**/
    public float offsetX, offsetY;
    public ProgressTimer progressTimer;

    public float playSpeed = 1.0F;
    public VideoPlayingListener playingListener;

    /**
     * Set by togglePlayback and cleared on error or completion; setPlaySpeed does not change it.
     */
    public boolean playing;

    public XBSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        mediaPlayer = new MediaPlayer();
        surfaceHolder = this.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The cast on the next line requires an Activity context; any other Context throws
        // ClassCastException when the view is inflated.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        this.surfaceHolder.addCallback(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // The timer gets this view as its listener, so its ticks arrive in onTick.
        progressTimer = new ProgressTimer(1000L, this);
    }

    public void setOnVideoPlayingListener(VideoPlayingListener listener){
        this.playingListener = listener;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    /**
     * Non-positive speeds and the current speed are ignored. The new value is stored before the
     * SDK check, so below API 23 it is kept but never applied to the player.
     */
    public void setPlaySpeed(float playSpeed) {
        if (playSpeed <= 0.0F)
            return;
        if (this.playSpeed == playSpeed)
            return;
        this.playSpeed = playSpeed;

        if (Build.VERSION.SDK_INT >= 23){
            try{
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(this.playSpeed));
                } else {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(this.playSpeed));
                    // On a prepared player, setting a non-zero speed acts like start(), so a
                    // player that was not playing is paused again to stay stopped.
                    mediaPlayer.pause();
                }
            } catch (Throwable throwable){
                Logger.error("XBSurfaceView", throwable.getLocalizedMessage(), throwable);
            }
        }
    }

    public void setUrl(String url){
        this.url = url;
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
        progressTimer.stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressTimer.stop();
        playing = false;
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which reports onPlayOver to the listener.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        // 播放结束
        if (playingListener != null){
            playingListener.onPlayOver();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // The size is read back from the player rather than taken from the callback arguments.
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        if (playingListener != null){
            playingListener.handleSizeChanged(videoWidth, videoHeight);
        }

    }

    /**
     * Scales the view to fit inside the given box while keeping the video's aspect ratio. For a
     * 1280x720 video in 1080x1920, widthScale is 0.84375 and heightScale is about 2.67; the
     * smaller scale wins, giving 1080x607 after truncation to int.
     */
    public void fitViewSize(float availableWidth, float availableHeight){
        final float widthScale = availableWidth / videoWidth;
        final float heightScale = availableHeight / videoHeight;
        // 取小的
        final float usedScale = Math.min(widthScale, heightScale);
        final float finalWidth = videoWidth * usedScale;
        final float finalHeight = videoHeight * usedScale;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = (int)finalWidth;
        layoutParams.height = (int)finalHeight;
        this.setLayoutParams(layoutParams);
    }

    public void togglePlayback(){
        boolean result;
        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            result = false;
        }else{
            mediaPlayer.start();
            result = true;
        }
        playing = result;
    }

    @Override
    public void onTick() {
        // If querying a player in a bad state throws, the error is logged and that tick sends no
        // progress.
        if (playingListener != null && mediaPlayer != null){
            try{
                // 进度回调
                final int totalTime = mediaPlayer.getDuration();
                final int progress = mediaPlayer.getCurrentPosition();
                playingListener.updateProgress(totalTime, progress);
            } catch (Throwable throwable){
                Logger.warn("XBSurfaceView", throwable.getLocalizedMessage(), throwable);
            }

        }
    }

    public interface VideoPlayingListener{
        /**
         * 播放大小改变
         */
        void handleSizeChanged(float videoWidth, float videoHeight);

        /**播放结束**/
        void onPlayOver();

        /**播放进度更新**/
        void updateProgress(int total, int progress);
    }
}
