/*
 * Defines the controls of an audio player over a playlist of VideoInfo items: setting the list,
 * playing by index, stepping next or previous, seeking, speed and loop mode, and status or
 * position queries. Observers register through addPlayListener.
 */
package com.garlerix.screen.record.player

import com.garlerix.screen.record.recorder.model.VideoInfo
import java.util.ArrayList

interface IAudioPlayerApi {
    fun setPlaylist(videoInfoList: ArrayList<VideoInfo>)
    fun addPlayListener(playListener: IPlayAudioListener)
    fun getStatus(): PlayerStatus
    fun playAt(index: Int)
    fun getIndex(): Int
    fun isPlaying(): Boolean
    /**
     * Nullable, so callers must handle a player with no params available.
     */
    fun getPlayerParams(): PlayerParams?
    fun setSpeed(speed: Float)
    fun hasNext(): Boolean
    fun setLoopModel(loopModel: LoopModel)
    fun hasPrevious(): Boolean
    fun removePlayerNotification()
    fun play()
    fun getCurrentVideo(): VideoInfo?
    fun getDuration(): Int
    fun pausePlay()
    fun next()
    fun stop()
    fun previous()
    fun seekTo(millions: Int)
    fun getCurrentPosition(): Int
}
