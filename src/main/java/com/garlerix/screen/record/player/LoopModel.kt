package com.garlerix.screen.record.player

/**
 * How the player goes on after a track ends: stop, repeat the track, or go through the list
 * again.
 */
enum class LoopModel {
    NONE, SINGLE_LOOP, LIST_LOOP
}
