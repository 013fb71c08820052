/*
 * Runs pitch shifting (SoundTouch) and noise suppression (RNNoise or WebRTC) on audio files, with
 * results reported through an IProcessListener. Each public entry point checks audioFormat first:
 * WAV input goes straight to a processing task on ThreadPlus. Any other format is first converted
 * to a temporary WAV by XBFfmpegSDK, processed from inside that conversion's onSuccess callback,
 * and for the non-"OutWav" variants converted back to audioFormat by a second XBFfmpegSDK pass.
 * The result callback classes delete the temporary files and notify the listener. Every stage
 * reports failure through listener.onError with a tag naming that stage, and success through a
 * single onComplete.
 */
package com.garlerix.screen.record.editor

import com.symevik.webrtc.ns.WebRTCNoiseSuppression
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import com.dream.era.media.recorder.wav.WavUtils
import com.dream.era.media.rnnoise.RNNoiseSDK
import com.dream.era.media.utils.AudioUtils
import com.dream.era.common.utils.Logger
import com.hugh.sound.SoundTouch
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.utils.AudioFileUtil
import java.io.File

/**
 * A stateless singleton; each call keeps its own temp paths and startTime in locals or in the
 * callback objects, so calls do not share mutable state here.
 */
object AudioEditSDK {
    private const val TAG = "AudioEditSDK"

    //region 变声 2
    fun changeVoiceV2(
        inputFile: String,
        outputFile: String,
        pitch: Float,
        audioFormat: AudioFormat,
        listener: IProcessListener
    ) {
        Logger.d(TAG, "changeVoice() 执行变声")
        // Captured before any conversion, so the logged elapsed time covers the WAV conversion,
        // the processing and the final conversion.
        val startTime = System.currentTimeMillis()
        // When audioFormat is WAV, inputFile is taken to already be WAV and is processed directly
        // into outputFile, with no temp files and no ffmpeg pass.
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute { changeVoiceV2Task(pitch, inputFile, outputFile, startTime, listener) }
        } else {
            // The temp WAV is named after the input without its extension, e.g. /x/song.mp3
            // becomes song.wav in the edit temp dir; getUniquePath derives the path actually
            // written.
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val tmpSrcPath = File(tempDir, "${tmpSrcName}.wav").absolutePath
            val tmpDstPathOut = IOUtils.getUniquePath(tmpSrcPath)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            // The converter is configured through property setters, and convert() is only called
            // after input, output, format and callback are all assigned.
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(tmpDstPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG, "changeVoice() 转化 wav 失败")
                    // The stage tag is appended to ffmpeg's message, e.g. msg "bad header" becomes
                    // "bad header; handle error: to wav"; a null msg becomes "null; handle error:
                    // to wav" through Kotlin string templates.
                    listener.onError(exitCode, "$msg; handle error: to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "转化成 wav 完成")
                    // A second path derived from the converted WAV receives the pitch-shifted
                    // audio, so SoundTouch never reads and writes the same file.
                    val tmpDstPathOut2 = IOUtils.getUniquePath(convertedFile.absolutePath)
                    ThreadPlus.execute {
                        // change the pitch into a second wav, then convert it back to the requested format
                        val soundTouch = SoundTouch()
                        // The pitch is in semitones, so 12f raises the voice one octave and -12f
                        // lowers it one octave.
                        soundTouch.setPitchSemiTones(pitch)
                        // The source here is tmpDstPathOut, the path the first conversion was told
                        // to write, rather than convertedFile.
                        soundTouch.processFile(tmpDstPathOut, tmpDstPathOut2)
                        soundTouch.close()
                        val resultSDK = XBFfmpegSDK.getInstance()
                        resultSDK.inputFile = File(tmpDstPathOut2)
                        resultSDK.outputFile = File(outputFile)
                        resultSDK.audioFormat = audioFormat
                        resultSDK.callback = ChangeVoiceV2ResultCallback(
                            audioFormat,
                            tmpDstPathOut,
                            tmpDstPathOut2,
                            listener,
                            startTime
                        )
                        // The second conversion turns the shifted WAV into the requested format;
                        // cleanup and completion are left to ChangeVoiceV2ResultCallback.
                        resultSDK.convert()
                    }

                }
            }
            // Starts the chain; nothing after this line runs the processing, which begins only
            // from the onSuccess above.
            ffmpegSDK.convert()
        }
    }

    /**
     * Ends the non-WAV pitch-shift chain: tmpSrcPath is the converted WAV and tmpDstPathOut is the
     * shifted WAV, and both are deleted whether the final conversion fails or succeeds.
     */
    internal class ChangeVoiceV2ResultCallback(
        private val audioFormat: AudioFormat,
        private val tmpSrcPath: String,
        private val tmpDstPathOut: String,
        private val callback: IProcessListener,
        private val startTime: Long
    ) : IFfmpegCallback {
        override fun onProgress(time: Long) {}
        override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
            Logger.d(TAG, "changeVoice() 处理完后，转 audioFormat失败")
            // The temp files are removed before the listener is called, so a listener that starts
            // another edit will not find them.
            IOUtils.deleteFile(tmpSrcPath)
            IOUtils.deleteFile(tmpDstPathOut)
            callback.onError(exitCode, "$msg; handle error: to ${audioFormat.getExtension(true)}")
        }
        override fun onSuccess(file: File?) {
            Logger.d(TAG, "changeVoice() 处理完后，转 ${audioFormat.getExtension(true)} 成功")
            IOUtils.deleteFile(tmpSrcPath)
            IOUtils.deleteFile(tmpDstPathOut)
            // Elapsed time is logged after onComplete, so it includes any time the listener itself
            // takes.
            callback.onComplete()
            Logger.d(
                TAG,
                "changeVoice() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
            )

        }
    }
    //endregion

    //region 变声 2_wav
    fun changeVoiceOutWavV2(
        inputFile: String,
        outputFile: String,
        pitch: Float,
        audioFormat: AudioFormat,
        listener: IProcessListener
    ) {
        Logger.d(TAG,  "changeVoice() 执行变声")
        val startTime = System.currentTimeMillis()
        // Same WAV shortcut as changeVoiceV2; in the other branch the output stays WAV because
        // there is no conversion back to audioFormat.
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute { changeVoiceOutWavV2Task(pitch, inputFile, outputFile, startTime, listener) }
        } else {
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val srcPathOut = File(tempDir, "${tmpSrcName}.wav").absolutePath
            // This temp WAV is the only intermediate file in this variant and is fed straight to
            // the task.
            val wavSrcPathOut = IOUtils.getUniquePath(srcPathOut)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(wavSrcPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG, "changeVoice() 转化 wav 失败")
                    listener.onError(exitCode, "$msg; handle error: to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "转化成 wav 完成")
                    ThreadPlus.execute {
                        // The task writes the pitch-shifted WAV directly to outputFile and calls
                        // listener.onComplete itself.
                        changeVoiceOutWavV2Task(
                            pitch,
                            wavSrcPathOut,
                            outputFile,
                            startTime,
                            listener
                        )
                        // Runs after the task returns, so the temp WAV is deleted only after
                        // onComplete has already been delivered.
                        IOUtils.deleteFile(wavSrcPathOut)
                    }
                }
            }
            ffmpegSDK.convert()
        }
    }
    //endregion

    //region 降噪 rnnoise 1
    fun denoiseWithRnnoise(
        inputFile: String,
        outputFile: String,
        audioFormat: AudioFormat,
        sampleRate: Int,
        channels: Int,
        listener: IProcessListener
    ) {
        Logger.d(TAG,  "denoiseWithRnnoise() 执行降噪")
        val startTime = System.currentTimeMillis()
        // For WAV input the task does the whole wav-to-pcm-to-wav round trip itself using the
        // caller's sampleRate and channels.
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute {
                denoiseWithRnnoiseTask(
                    inputFile,
                    outputFile,
                    sampleRate, channels,
                    startTime,
                    listener
                )
            }
        } else {
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val tmpSrcPath = File(tempDir, "${tmpSrcName}.wav").absolutePath
            // Path for the first conversion; it is later passed to the result callback so it can
            // be deleted.
            val tmpDstPathOut = IOUtils.getUniquePath(tmpSrcPath)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(tmpDstPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG,  "denoiseWithRnnoise() 转化 wav 失败")
                    listener.onError(exitCode, "$msg; handle error : to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "denoiseWithRnnoise() 转化成 wav 完成")
                    ThreadPlus.execute {
                        // wav -> pcm -> rnnoise -> wav, then convert back to the requested format
                        val workDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
                        val convertedName = IOUtils.getFileName(convertedFile.absolutePath, false)
                        // Raw PCM file name comes from the converted WAV, e.g. song.wav becomes
                        // song.pcm, then made unique by getUniquePath.
                        val pcmPathIn = IOUtils.getUniquePath(File(workDir, "${convertedName}.pcm").absolutePath)
                        WavUtils.convertWavToPcm(convertedFile.absolutePath, pcmPathIn)
                        val pcmPathOut = IOUtils.getUniquePath(pcmPathIn)
                        // The !! asserts that getUniquePath returned non-null; a null throws
                        // NullPointerException on this background thread and neither listener
                        // method is called.
                        RNNoiseSDK.denoise(pcmPathIn!!, pcmPathOut!!)
                        val wavPathOut = IOUtils.getUniquePath(convertedFile.absolutePath)
                        // Raw PCM has no header, so sampleRate and channels must describe the
                        // denoised data, or the rebuilt WAV will play at the wrong speed or
                        // channel layout.
                        AudioUtils.convertPcmToWav(pcmPathOut, wavPathOut, sampleRate, channels)
                        val resultSDK = XBFfmpegSDK.getInstance()
                        resultSDK.inputFile = File(wavPathOut)
                        resultSDK.outputFile = File(outputFile)
                        resultSDK.audioFormat = audioFormat
                        // The constructor order is easy to misread: tmpDstPathOut goes to the
                        // callback's tmpSrcPath field and wavPathOut to its tmpDstPathOut field.
                        resultSDK.callback = DenoiseWithRnnoiseResultCallback(
                            audioFormat,
                            listener,
                            startTime,
                            pcmPathIn,
                            pcmPathOut,
                            tmpDstPathOut,
                            wavPathOut
                        )
                        // Final conversion from the denoised WAV to audioFormat; all four temp
                        // files are now owned by the callback.
                        resultSDK.convert()
                    }
                }
            }
            ffmpegSDK.convert()
        }
    }

    /**
     * Holds the four intermediates of the non-WAV RNNoise chain (input PCM, denoised PCM,
     * converted WAV, denoised WAV) and deletes all of them on either outcome.
     */
    internal class DenoiseWithRnnoiseResultCallback(
        private val audioFormat: AudioFormat,
        private val callback: IProcessListener,
        private val startTime: Long,
        private val pcmPathIn: String,
        private val pcmPathOut: String,
        private val tmpSrcPath: String,
        private val tmpDstPathOut: String
    ) : IFfmpegCallback {
        override fun onProgress(time: Long) {}
        override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
            Logger.d(TAG,
                "denoiseWithRnnoise() 降噪完成，转化 ${audioFormat.getExtension(true)} 失败"
            )
            IOUtils.deleteFile(pcmPathIn)
            IOUtils.deleteFile(pcmPathOut)
            IOUtils.deleteFile(tmpSrcPath)
            IOUtils.deleteFile(tmpDstPathOut)
            callback.onError(exitCode, "$msg; handle error : to ${audioFormat.getExtension(true)} ")
        }

        override fun onSuccess(file: File?) {
            Logger.d(TAG,  "denoiseWithRnnoise() 处理完后，转 ${audioFormat.getExtension(true)} 成功")
            // Unlike the other result callbacks, the listener is notified before the temp files
            // are deleted here.
            callback.onComplete()
            Logger.d(TAG, "denoiseWithRnnoise() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
            IOUtils.deleteFile(pcmPathIn)
            IOUtils.deleteFile(pcmPathOut)
            IOUtils.deleteFile(tmpSrcPath)
            IOUtils.deleteFile(tmpDstPathOut)
        }
    }

    //endregion

    //region 降噪 rnnoise 任务
    internal fun denoiseWithRnnoiseTask(
        wavSrcPath: String,
        wavDstPath: String,
        sampleRate: Int,
        channels: Int,
        startTime: Long,
        callback: IProcessListener
    ) {
        // Synchronous; callers run it inside ThreadPlus.execute and it reports success only
        // through callback.onComplete.
        val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
        val tmpSrcName = IOUtils.getFileName(wavSrcPath, false)
        val tmpSrcPath = File(tempDir, "${tmpSrcName}.pcm").absolutePath
        // getUniquePath is applied to the .pcm path derived from the source name, so the PCM lands
        // in the edit temp dir rather than beside the source WAV.
        val pcmPathIn = IOUtils.getUniquePath(tmpSrcPath)
        // The WAV header is stripped here and not reused, which is why the caller has to pass
        // sampleRate and channels again.
        WavUtils.convertWavToPcm(wavSrcPath, pcmPathIn)
        val pcmPathOut = IOUtils.getUniquePath(pcmPathIn)
        // pcmPathOut is derived from pcmPathIn so the denoiser writes to a separate file; !!
        // throws if either path is null.
        RNNoiseSDK.denoise(pcmPathIn!!, pcmPathOut!!)
        AudioUtils.convertPcmToWav(
            pcmPathOut,
            wavDstPath,
            sampleRate,
            channels
        )
        // Both PCM intermediates are deleted before onComplete, so the only file left is
        // wavDstPath.
        IOUtils.deleteFile(pcmPathIn)
        IOUtils.deleteFile(pcmPathOut)
        Logger.d(TAG,
            "denoiseWithRnnoise() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
        )
        callback.onComplete()
    }
    //endregion

    //region 变声 2 任务
    internal fun changeVoiceV2Task(
        pitch: Float,
        wavSrcPath: String,
        wavDstPath: String,
        startTime: Long,
        callback: IProcessListener
    ) {
        // Body matches changeVoiceOutWavV2Task; each call creates its own SoundTouch and closes it
        // after processFile returns.
        val soundTouch = SoundTouch()
        soundTouch.setPitchSemiTones(pitch)
        soundTouch.processFile(wavSrcPath, wavDstPath)
        // close() runs only if processFile returns normally; an exception from processFile skips
        // it and the listener call.
        soundTouch.close()
        Logger.d(
            TAG,
            "changeVoice() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
        )
        // Called on the same worker thread that ran SoundTouch.
        callback.onComplete()
    }
    //endregion

    //region 变声 2_wav 任务
    internal fun changeVoiceOutWavV2Task(
        pitch: Float,
        wavSrcPath: String,
        wavDstPath: String,
        startTime: Long,
        callback: IProcessListener
    ) {
        // A new SoundTouch per call, so concurrent edits do not share pitch settings.
        val soundTouch = SoundTouch()
        soundTouch.setPitchSemiTones(pitch)
        soundTouch.processFile(wavSrcPath, wavDstPath)
        soundTouch.close()
        Logger.d(
            TAG,
            "changeVoice() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
        )
        callback.onComplete()
    }
    //endregion

    //region 降噪 rnnoise 2_wav
    fun denoiseOutWavWithRnnoise(
        inputFile: String,
        outputFile: String,
        audioFormat: AudioFormat,
        sampleRate: Int,
        channels: Int,
        listener: IProcessListener
    ) {
        Logger.d(TAG,  "denoiseWithRnnoise() 执行降噪")
        val startTime = System.currentTimeMillis()
        // WAV input follows the same path as denoiseWithRnnoise; only the non-WAV branch differs,
        // producing WAV output.
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute {
                denoiseWithRnnoiseTask(
                    inputFile,
                    outputFile,
                    sampleRate, channels,
                    startTime,
                    listener
                )
            }
        } else {
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val tmpSrcPath = File(tempDir, "${tmpSrcName}.wav").absolutePath
            val tmpDstPathOut = IOUtils.getUniquePath(tmpSrcPath)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(tmpDstPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG,  "denoiseWithRnnoise() 转化 wav 失败")
                    listener.onError(exitCode, "$msg; handle error : to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "denoiseWithRnnoise() 转化成 wav 完成")
                    ThreadPlus.execute {
                        // The converted WAV goes through the full RNNoise task and is written as
                        // WAV straight to outputFile.
                        denoiseWithRnnoiseTask(
                            convertedFile.absolutePath,
                            outputFile,
                            sampleRate,
                            channels,
                            startTime,
                            listener
                        )
                        // Deleted after the task has already called onComplete; the PCM
                        // intermediates were removed inside the task.
                        IOUtils.deleteFile(tmpDstPathOut)
                    }
                }
            }
            ffmpegSDK.convert()
        }
    }
    //endregion

    //region 降噪 webrtc 1
    private fun denoiseWithWebRtcTask(
        wavSrcPath: String,
        wavDstPath: String,
        mode: Int,
        startTime: Long,
        callback: IProcessListener
    ) {
        // WebRTC works on WAV paths directly, so unlike RNNoise there is no PCM step and no
        // sampleRate or channels; mode is passed through unchanged.
        WebRTCNoiseSuppression.process(wavSrcPath, wavDstPath, mode)
        Logger.d(
            TAG,
            "denoiseWithWebRtc() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
        )
        callback.onComplete()
    }

    /**
     * WebRTC counterpart of denoiseOutWavWithRnnoise: non-WAV input is converted to WAV, denoised,
     * and the result is left as WAV.
     */
    fun denoiseOutWavWithWebRtc(
        inputFile: String,
        outputFile: String,
        audioFormat: AudioFormat,
        mode: Int,
        listener: IProcessListener
    ) {
        Logger.d(TAG,  "denoiseWithWebRtc() 执行降噪")
        val startTime = System.currentTimeMillis()
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute { denoiseWithWebRtcTask(inputFile, outputFile, mode, startTime, listener) }
        } else {
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val tmpSrcPath = File(tempDir, "${tmpSrcName}.wav").absolutePath
            val tmpDstPathOut = IOUtils.getUniquePath(tmpSrcPath)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(tmpDstPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG,  "转化 wav 失败")
                    listener.onError(exitCode, "$msg; handle error: to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "转化成 wav 完成")
                    ThreadPlus.execute {
                        // Writes the denoised WAV directly to outputFile; this does not go through
                        // denoiseWithWebRtcTask.
                        WebRTCNoiseSuppression.process(convertedFile.absolutePath, outputFile, mode)
                        // Cleanup comes before onComplete here, the opposite order from the
                        // RNNoise out-WAV variant.
                        IOUtils.deleteFile(tmpDstPathOut)
                        Logger.d(
                            TAG,
                            "denoiseWithWebRtc() 处理完成，耗时: ${System.currentTimeMillis() - startTime}"
                        )
                        listener.onComplete()
                    }
                }
            }
            ffmpegSDK.convert()
        }
    }
    //endregion

    //region 降噪 webrtc 2
    fun denoiseWithWebRtc(
        inputFile: String,
        outputFile: String,
        audioFormat: AudioFormat,
        mode: Int,
        listener: IProcessListener
    ) {
        Logger.d(TAG,  "denoiseWithWebRtc() 执行降噪")
        val startTime = System.currentTimeMillis()
        // WAV input skips ffmpeg and is denoised straight into outputFile.
        if (audioFormat == AudioFormat.WAV) {
            ThreadPlus.execute {
                denoiseWithWebRtcTask(
                    inputFile,
                    outputFile,
                    mode,
                    startTime,
                    listener
                    )
            }
        } else {
            val tempDir = AudioFileUtil.getEditTempDir(XBApplication.instance)
            val tmpSrcName = IOUtils.getFileName(inputFile, false)
            val tmpSrcPath = File(tempDir, "${tmpSrcName}.wav").absolutePath
            val tmpDstPathOut = IOUtils.getUniquePath(tmpSrcPath)
            val ffmpegSDK = XBFfmpegSDK.getInstance()
            ffmpegSDK.inputFile = File(inputFile)
            ffmpegSDK.outputFile = File(tmpDstPathOut)
            ffmpegSDK.audioFormat = AudioFormat.WAV
            ffmpegSDK.callback = object : IFfmpegCallback {
                override fun onProgress(time: Long) {}
                override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
                    Logger.d(TAG,  "转化 wav 失败")
                    listener.onError(exitCode, "$msg; handle error: to wav")
                }
                override fun onSuccess(convertedFile: File) {
                    Logger.d(TAG,  "转化成 wav 完成")
                    ThreadPlus.execute {
                        // denoise into a second wav, then convert it back to the requested format
                        val wavDstPathOut = IOUtils.getUniquePath(convertedFile.absolutePath)
                        WebRTCNoiseSuppression.process(convertedFile.absolutePath, wavDstPathOut, mode)
                        val resultSDK = XBFfmpegSDK.getInstance()
                        resultSDK.inputFile = File(wavDstPathOut)
                        resultSDK.outputFile = File(outputFile)
                        resultSDK.audioFormat = audioFormat
                        // tmpDstPathOut (converted WAV) becomes wavSrcPath and wavDstPathOut
                        // (denoised WAV) becomes wavDstPath; the callback deletes both.
                        resultSDK.callback = DenoiseWithWebRtcResultCallback(
                            audioFormat,
                            tmpDstPathOut,
                            wavDstPathOut,
                            listener,
                            startTime
                        )
                        resultSDK.convert()
                    }
                }
            }
            ffmpegSDK.convert()
        }
    }
    /**
     * Finishes the non-WAV WebRTC chain in the same pattern as ChangeVoiceV2ResultCallback: delete
     * both temp WAVs, then report.
     */
    internal class DenoiseWithWebRtcResultCallback(
        private val audioFormat: AudioFormat,
        private val wavSrcPath: String,
        private val wavDstPath: String,
        private val callback: IProcessListener,
        private val startTime: Long
    ) : IFfmpegCallback {
        override fun onProgress(time: Long) {}
        override fun onError(msg: String?, duration: Long, exitCode: Int, e: java.lang.Exception?) {
            Logger.d(TAG, "处理完后，转 audioFormat失败")
            // Both deletes run before onError, so a failed final conversion leaves no intermediate
            // WAVs behind.
            IOUtils.deleteFile(wavSrcPath)
            IOUtils.deleteFile(wavDstPath)
            callback.onError(exitCode, "$msg; handle error: to ${audioFormat.getExtension(true)}")
        }
        override fun onSuccess(file: File?) {
            Logger.d(TAG, "处理完后，转 ${audioFormat.getExtension(true)} 成功")
            IOUtils.deleteFile(wavSrcPath)
            IOUtils.deleteFile(wavDstPath)
            // outputFile in the requested format is now the only product of the chain.
            callback.onComplete()
            Logger.d(TAG, "denoiseWithWebRtc() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
        }
    }
    //endregion
}
