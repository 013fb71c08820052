package com.garlerix.screen.record.player

import com.garlerix.screen.record.recorder.model.VideoInfo
import java.util.ArrayList

/**
 * Playback contract over the VideoInfo list passed to setPlaylist; events go to listeners added by
 * addPlayListener.
 */
interface IAudioPlayerApi {
    fun setPlaylist(videoInfoList: ArrayList<VideoInfo>)
    fun addPlayListener(playListener: IPlayAudioListener)
    fun getStatus(): PlayerStatus
    fun playAt(index: Int)
    val currentPosition2: Int
    val isPlaying2: Boolean
    val playerParams2: PlayerParams?
    fun setSpeed2(speed: Float)
    fun hasNext(): Boolean
    fun setLoopModel2(loopModel: LoopModel?)
    fun hasPrevious(): Boolean
    fun pause()
    fun play()
    fun getCurrentVideo(): VideoInfo?
    val duration2: Int
    fun release()
    fun next()
    fun stop()
    fun previous()
    fun seekTo2(millions: Int)
    val currentIndex: Int
}
