package com.garlerix.screen.codec.audio

/**
 * Microphone capture helper of the codec layer.
 */
class MicHelper {

    /**
     * Takes the microphone callbacks on behalf of a recorder.
     */
    interface CallbackDelegate
}
