package com.dream.era.media.rnnoise

/**
 * RNNoise 降噪的 JNI 封装
 */
object RNNoiseSDK {
    /**
     * The native library is loaded when the object is first used, so it is ready before any
     * denoise call.
     */
    init {
        System.loadLibrary("rnnoise")
    }

    /**
     * 使用RNNoise降噪
     *
     * @param inputPath 降噪前 pcm 路径
     * @param outPutPath 降噪后 pcm 路径
     */
    external fun denoise(inputPath: String, outPutPath: String): String?
}
