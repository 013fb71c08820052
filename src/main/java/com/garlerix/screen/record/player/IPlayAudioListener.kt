/*
 * Callbacks a player sends to its observers: status changes carrying the index, params,
 * MediaPlayer, playlist, current item and last played index, plus param changes, info events, seek
 * completion and failures with a code and message.
 */
package com.garlerix.screen.record.player

import android.media.MediaPlayer
import com.garlerix.screen.record.recorder.model.VideoInfo

interface IPlayAudioListener {

    companion object

    /**
     * 播放器状态
     */
    fun onStatusChanged(status: PlayerStatus, index: Int, params: PlayerParams, mediaPlayer: MediaPlayer?, list: List<VideoInfo>?, currentVideoInfo: VideoInfo?, lastPlayIndex: Int)

    fun onParamsChanged(params: PlayerParams?)

    fun onInfoChanged(mediaPlayer: MediaPlayer?): Boolean

    /**
     * 播放器的seek监听
     */
    fun onSeekComplete(mediaPlayer: MediaPlayer?)

    /**
     * 将音乐播放失败的状态提供给外界
     */
    fun onPlayFailed(errorCode: Int, msg: String)
}
