/*
 * Mutable playback settings: speed, loop mode and per-channel volume.
 */
package com.garlerix.screen.record.player

data class PlayerParams(var speed: Float, @JvmField var loopModel: LoopModel,
  var leftVolume : Float, var rightVolume : Float)
