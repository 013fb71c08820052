package com.garlerix.screen.record.player

/**
 * Player states reported to IPlayAudioListener. Listeners switch on the ordinal, so the order is
 * fixed: 1 prepared, 2 playing, 3 paused, 4 finished.
 */
enum class PlayerStatus {
    NONE, PREPARED, PLAYING, PAUSE_PLAY, COMPLETE_PLAY
}
