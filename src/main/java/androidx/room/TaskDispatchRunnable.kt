/*
 * Runs one job picked by an integer code: starting a link extraction, reloading the video picker
 * list, reporting share counts, finishing work in three compare screens and DivideAudioActivity,
 * updating the static waveform caches of three audio screens, and saving or copying audio files.
 * The four constructors differ only in which of the untyped slots c, b and d each argument is
 * stored in, and each case casts those slots back. Cases that load, copy or save do that work
 * inside run and then post a follow-up runnable to a handler or ThreadPlus. Other cases call
 * activity and dialog methods directly.
 */
package androidx.room

import android.app.Dialog
import android.text.TextUtils
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData
import com.dream.era.global.cn.network.LinkExtractionManager
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.FrameArrayData
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.codec.audio.ActionRunnable
import com.garlerix.screen.codec.audio.MicHelper
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.feature.picker.PickerDataUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.CompareDenoiseActivity
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity
import com.garlerix.screen.record.ui.DenoiseCompareActivity
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity2
import com.garlerix.screen.record.ui.EditAudioActivity22
import com.garlerix.screen.record.ui.PlayAudioActivity
import com.garlerix.screen.record.ui.dialog.LinkExtractionDialog
import com.garlerix.screen.record.ui.dialog.LinkExtractionRunnable
import com.garlerix.screen.record.ui.dialog.SaveOptionDialog
import com.garlerix.screen.record.ui.dialog.SaveVideoResultRunnable
import com.garlerix.screen.record.ui.fragment.BaseFragment
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.FileSaveHelper
import com.garlerix.sound.record.R
import java.io.File
import java.util.LinkedList
import kotlin.jvm.internal.Ref

/**
 * One Runnable for many tasks. taskType picks the task and fixes how c, b and d are cast, so each
 * payload must be built in the layout its case reads.
 */
class TaskDispatchRunnable : Runnable {

    // selects which task run() performs
    @JvmField
    val taskType: Int
    /**
     * c, d and b are untyped payload slots. Which argument lands in which slot depends on the
     * constructor used, so a case must be built through the overload that matches its casts.
     */
    @JvmField
    val c: Any?
    @JvmField
    val d: Any?
    @JvmField
    val b: Any?

    constructor(target: Any?, arg1: Dialog?, arg2: String?, type: Int) {
        // With a Dialog and a String this overload stores the dialog in d and the string in b, the
        // reverse order of the Any? overload below.
        taskType = type
        this.c = target
        this.d = arg1
        this.b = arg2
    }

    /**
     * Kotlin picks this overload whenever the argument types fit no more specific one, and here
     * arg1 goes to b and arg2 to d. For example, case 9 needs its progress dialog in b and its
     * IntRef in d, which is this layout.
     */
    constructor(target: Any?, arg1: Any?, arg2: Any?, type: Int) {
        taskType = type
        this.c = target
        this.b = arg1
        this.d = arg2
    }

    /**
     * This is the layout cases 10 to 12 read: b holds the file path, c the computed FrameArray and
     * d the screen.
     */
    constructor(path: String?, frameArray: FrameArray?, activity: BaseActivity?, type: Int) {
        taskType = type
        this.b = path
        this.c = frameArray
        this.d = activity
    }

    /**
     * This is the layout case 16 reads: d holds the picked list, c the fragment and b the progress
     * dialog.
     */
    constructor(list: ArrayList<*>?, fragment: BaseFragment?, progressDialog: ProgressDialog?, type: Int) {
        taskType = type
        this.d = list
        this.c = fragment
        this.b = progressDialog
    }

    override fun run() {
        // Any taskType outside 0 to 17 does nothing. A payload of the wrong type throws
        // ClassCastException.
        when (taskType) {
            // Room's own query-interceptor callback (QueryInterceptorDatabase is internal to Room);
            // room-runtime runs it itself and app code never passes 0.
            0 -> {}

            // The URL in b and the listener in d go to the static extractLink. A null URL throws
            // NullPointerException at the !! before extraction starts.
            1 -> {
                val manager = c as LinkExtractionManager
                val url = b as String?

                LinkExtractionManager.extractLink(url!!, d as ILinkExtractionListener)
            }

            2 -> (c as MicHelper.CallbackDelegate).javaClass

            3 -> (c as MicHelper.CallbackDelegate).javaClass

            // Refills the caller's list in place. c is cleared, then filled from loadVideoInfos
            // using the type string in b and the optional query in d. The same list object and the
            // type string are then posted to the main handler as KindDispatchRunnable code 7.
            4 -> {
                val enumeratedTypes = c as ArrayList<VideoInfo>
                val typesStr = b as String
                val queryStr = d as String?

                enumeratedTypes.clear()

                enumeratedTypes.addAll(PickerDataUtils.loadVideoInfos(typesStr, queryStr))
                PickerDataUtils.mainHandler.post(
                    androidx.constraintlayout.motion.widget.KindDispatchRunnable(
                        7,
                        typesStr,
                        enumeratedTypes
                    )
                )
            }

            // The listener gets the counts the two IntRefs hold at the moment this runs, b's value
            // first and d's second, not the values they held when the runnable was built.
            5 -> {
                val listener = c as ToolsHelper.IHandleShareListener
                val successCountRef = b as Ref.IntRef
                val itemCountRef = d as Ref.IntRef

                listener.onSuccess(successCountRef.element, itemCountRef.element)
            }

            // The progress dialog is dismissed only while the activity is neither finishing nor
            // destroyed, and any error from dismiss is printed and dropped. The path, media reload
            // and toast that follow run whatever the activity state is.
            6 -> {
                val compareDenoiseActivity = c as CompareDenoiseActivity
                val progressDialog = d as ProgressDialog
                val typePath = b as String?

                if (!compareDenoiseActivity.isFinishing() && !compareDenoiseActivity.isDestroyed()) {
                    if (progressDialog.isShowing) {
                        try {
                            progressDialog.dismiss()
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                    }
                }
                // The path must be set before prepareMedia is called. A null b throws here, after
                // the dialog step has already run.
                compareDenoiseActivity.denoisePath = typePath!!
                compareDenoiseActivity.prepareMedia()
                XBToast.makeToast(
                    compareDenoiseActivity,
                    0,
                    UIUtils.getString(R.string.handle_finish)
                ).show()
            }

            // Follows the same steps as code 6 for CompareVoiceChangeActivity. The result path in
            // b goes into that screen's denoisePath field before prepareMedia.
            7 -> {
                val compareVoiceChangeActivity = c as CompareVoiceChangeActivity
                val progressDialog = d as ProgressDialog
                val str2 = b as String?

                if (!compareVoiceChangeActivity.isFinishing() && !compareVoiceChangeActivity.isDestroyed()) {
                    if (progressDialog.isShowing) {
                        try {
                            progressDialog.dismiss()
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                    }
                }
                compareVoiceChangeActivity.denoisePath = str2!!
                compareVoiceChangeActivity.prepareMedia()
                XBToast.makeToast(
                    compareVoiceChangeActivity,
                    0,
                    UIUtils.getString(R.string.handle_finish)
                ).show()
            }

            // The dialog is closed through the activity's own dismissDialog, with no finishing or
            // destroyed check at this level. denoisedPath is then set before loadAudioFiles reads
            // the files.
            8 -> {
                val denoiseCompareActivity = c as DenoiseCompareActivity
                val progressDialog = d as ProgressDialog
                val str3 = b as String?

                denoiseCompareActivity.dismissDialog(progressDialog)
                denoiseCompareActivity.denoisedPath = str3!!
                denoiseCompareActivity.loadAudioFiles()
                XBToast.makeToast(
                    denoiseCompareActivity,
                    0,
                    UIUtils.getString(R.string.handle_finish)
                ).show()
            }

            // Reports how many blocks were saved and how many were not, then closes the screen.
            // saving is cleared before the dialog is dismissed and finish runs.
            9 -> {
                val divideAudioActivity = c as DivideAudioActivity
                val progressDialog = b as ProgressDialog
                val countRef = d as Ref.IntRef

                divideAudioActivity.saving = false
                divideAudioActivity.dismissSafely(progressDialog)
                val saveResultPattern = UIUtils.getString(R.string.video_manager_save_result)
                // The two format arguments are the count in d and blocks.size minus that count.
                // With 5 blocks and a count of 3, the pattern gets 3 and 2.
                val objArr = arrayOf<Any>(
                    countRef.element,
                    divideAudioActivity.blocks.size - countRef.element
                )
                val format = String.format(saveResultPattern, *objArr)
                XBToast.makeToast(divideAudioActivity, 0, format).show()
                divideAudioActivity.finish()
            }

            // Adds the newly computed waveform for path b to the static cache shared by
            // EditAudioActivity2 instances. The waveform is redrawn if the cache now holds a
            // non-empty entry for the screen's current file, and the cache is then trimmed.
            10 -> {
                val path = b as String
                val frameArray = c as FrameArray
                val editAudioActivity2 = d as EditAudioActivity2

                val waveCacheList2 = EditAudioActivity2.waveCacheList

                waveCacheList2.add(FrameArrayData(path, frameArray))

                // The lookup uses the screen's current file, not b. A result for another file is
                // cached but not drawn, and a null videoInfo throws.
                val videoInfo2 = editAudioActivity2.videoInfo!!
                val findFrameArray2 = WaveViewUtils.findFrameArray(videoInfo2.filePath, waveCacheList2)
                if (findFrameArray2 != null && findFrameArray2.frames.size > 0) {
                    val videoInfo3 = editAudioActivity2.videoInfo!!
                    val durationMs = videoInfo3.durationMs

                    editAudioActivity2.resetWaveFrames(findFrameArray2, durationMs, true)
                }

                // The walk goes from newest to oldest and keeps each entry, stopping right after
                // the first one with more frames than cacheSizeLimit. That entry stays and
                // everything older is dropped. For example, with a limit of 100 and frame counts
                // 500, 50, 200, 30 from oldest to newest, the walk keeps 30, then 200 and stops,
                // leaving [200, 30]. If no entry exceeds the limit, the whole cache stays.
                val linkedList3 = LinkedList<FrameArrayData>()

                for (next in waveCacheList2.reversed()) {
                    linkedList3.addFirst(next)

                    if (next.frameArray.frames.size > EditAudioActivity2.cacheSizeLimit) {
                        break
                    }
                }
                // linkedList3 was filled at its front, so the cache stays stored oldest first.
                waveCacheList2.clear()
                waveCacheList2.addAll(linkedList3)
            }

            // Uses the same add, redraw and trim flow as code 10, with EditAudioActivity22's
            // static waveCache and bufferSize as the threshold.
            11 -> {
                val path2 = b as String
                val frameArray2 = c as FrameArray
                val editAudioActivity = d as EditAudioActivity22

                val waveCache = EditAudioActivity22.waveCache

                waveCache.add(FrameArrayData(path2, frameArray2))

                val videoInfo4 = editAudioActivity.videoInfo!!
                val findFrameArray5 = WaveViewUtils.findFrameArray(videoInfo4.filePath, waveCache)
                if (findFrameArray5 != null && findFrameArray5.frames.size > 0) {
                    val videoInfo5 = editAudioActivity.videoInfo!!
                    val durationMs2 = videoInfo5.durationMs

                    editAudioActivity.resetWaveFrames(
                        findFrameArray5,
                        durationMs2,
                        true
                    )
                }

                // Only a single entry larger than bufferSize stops the walk. The frame counts are
                // never summed, so many small entries are all kept.
                val linkedList4 = LinkedList<FrameArrayData>()

                for (next2 in waveCache.reversed()) {
                    linkedList4.addFirst(next2)

                    if (next2.frameArray.frames.size > EditAudioActivity22.bufferSize) {
                        break
                    }
                }
                waveCache.clear()
                waveCache.addAll(linkedList4)
            }

            // Uses the same flow for PlayAudioActivity's static frameCache. The threshold is a
            // fixed 204800 frames, and the redraw goes through resetWaveFrames7 without the third
            // argument the other two screens pass.
            12 -> {
                val path3 = b as String
                val frameArray3 = c as FrameArray
                val playAudioActivity = d as PlayAudioActivity

                val frameCache = PlayAudioActivity.frameCache

                frameCache.add(FrameArrayData(path3, frameArray3))

                val videoInfo6 = playAudioActivity.videoInfo!!
                val findFrameArray8 = WaveViewUtils.findFrameArray(videoInfo6.filePath, frameCache)
                if (findFrameArray8 != null && findFrameArray8.frames.size > 0) {
                    val videoInfo7 = playAudioActivity.videoInfo!!
                    val durationMs3 = videoInfo7.durationMs

                    playAudioActivity.resetWaveFrames7(findFrameArray8, durationMs3)
                }

                val linkedList5 = LinkedList<FrameArrayData>()

                for (next3 in frameCache.reversed()) {
                    linkedList5.addFirst(next3)
                    // Because the newest entry is added before this test, it always survives the
                    // trim, even when it alone exceeds 204800 frames.
                    if (next3.frameArray.frames.size > 204800) {
                        break
                    }
                }
                frameCache.clear()
                frameCache.addAll(linkedList5)
            }

            // Dismisses the progress dialog, then shows the message in b on the extraction
            // dialog's activity, or a fixed fallback text when b is null.
            13 -> {
                val progressDialog = c as ProgressDialog
                val extractionDialog = d as LinkExtractionDialog
                val errorMessage = b as String?

                progressDialog.dismiss()
                XBToast.makeToast(extractionDialog.activity, 0, errorMessage ?: "提取失败").show()
            }

            14 -> {
                val linkExtractionDialog = c as LinkExtractionDialog
                val data = b as LinkExtractionData
                val progressDialog = d as ProgressDialog

                // Audio takes precedence. video_url is tried only when audio is empty. With
                // neither, the failure is posted back on the dialog's handler.
                if (!TextUtils.isEmpty(data.audio)) {
                    // LinkExtractionRunnable receives the same dialog, title and progress dialog
                    // in both branches. It is given 0 with the audio URL and 1 with video_url, and
                    // it runs on ThreadPlus, not on the dialog's handler.
                    val audio = data.audio
                    val title = data.title

                    ThreadPlus.execute(
                        LinkExtractionRunnable(
                            linkExtractionDialog,
                            title,
                            audio,
                            progressDialog,
                            0
                        )
                    )
                } else {
                    if (!TextUtils.isEmpty(data.video_url)) {
                        val videoUrl = data.video_url
                        val title2 = data.title
                        ThreadPlus.execute(
                            LinkExtractionRunnable(
                                linkExtractionDialog,
                                title2,
                                videoUrl,
                                progressDialog,
                                1
                            )
                        )
                    } else {
                        // KindDispatchRunnable code 17 receives the progress dialog first and the
                        // extraction dialog second.
                        linkExtractionDialog.handler.post(
                            androidx.constraintlayout.motion.widget.KindDispatchRunnable(
                                17,
                                progressDialog,
                                linkExtractionDialog
                            )
                        )
                    }
                }
            }

            // c may be null. The path is then null too, and that null is handed to
            // saveToStorageDir unchanged.
            15 -> {
                val inputFile = c as File?
                val saveOptionDialog = b as SaveOptionDialog
                val progressDialog = d as ProgressDialog

                val absolutePath = inputFile?.absolutePath

                val saved = FileSaveHelper.saveToStorageDir(
                    saveOptionDialog.activity,
                    absolutePath
                )
                // The save result goes back through the dialog's main handler, together with both
                // dialogs, so SaveVideoResultRunnable does the screen update.
                saveOptionDialog.mainHandler.post(
                    SaveVideoResultRunnable(saved, saveOptionDialog, progressDialog)
                )
            }

            // Copies every picked file into the wav directory and counts the copies. Each new name
            // is the file's base name plus "-edit" plus the suffix reported by getMediaInfo,
            // passed through getUniquePath.
            16 -> {
                val videoInfos = d as List<VideoInfo>
                val toolsFragment = c as ToolsFragment
                val progressDialog2 = b as ProgressDialog

                val size = videoInfos.size
                val intRef = Ref.IntRef()
                for (next4 in videoInfos) {
                    val wavDir = AudioFileUtil.getWavDir(toolsFragment.context)
                    val fileName = IOUtils.getFileName(next4.filePath, false) +
                        "-edit" +
                        XBFfmpegSDK.getMediaInfo(next4.filePath).getSuffix(true)

                    val outputPath = IOUtils.getUniquePath(File(wavDir, fileName).absolutePath)
                    // Only a copyFile return of 0 is counted. For example, three files where two
                    // return 0 give a count of 2 against a size of 3.
                    if (IOUtils.copyFile(File(next4.filePath), File(outputPath), false) == 0) {
                        intRef.element++
                    }
                }

                // ActionRunnable code 3 receives the dialog, the fragment, the counter holder and
                // the total. It gets the IntRef itself, not a copy of the count.
                toolsFragment.mainHandler.post(
                    ActionRunnable(
                        progressDialog2,
                        toolsFragment,
                        intRef,
                        size,
                        3
                    )
                )
            }

            // Copies the single audio file at b into the wav directory under its base name and
            // media suffix, without the "-edit" tag. The raw copyFile result is then posted
            // together with the extension string from d.
            17 -> {
                val toolsFragment = c as ToolsFragment
                val audioPath = b as String
                val audioExt = d as String

                val wavDir = AudioFileUtil.getWavDir(toolsFragment.context)

                val fileName = IOUtils.getFileName(audioPath, false) +
                    XBFfmpegSDK.getMediaInfo(audioPath).getSuffix(true)
                // The path is held in an ObjectRef that is passed to ActionRunnable. The ref first
                // gets the plain path and then the getUniquePath result, and only that second
                // value reaches copyFile and the posted runnable.
                val outputPathRef = Ref.ObjectRef<String>()
                val absolutePath = File(wavDir, fileName).absolutePath
                outputPathRef.element = absolutePath
                outputPathRef.element = IOUtils.getUniquePath(absolutePath)
                val result = IOUtils.copyFile(File(audioPath), File(outputPathRef.element), false)

                toolsFragment.mainHandler.post(ActionRunnable(result, toolsFragment, audioExt, outputPathRef, 2))
            }
        }
    }
}
