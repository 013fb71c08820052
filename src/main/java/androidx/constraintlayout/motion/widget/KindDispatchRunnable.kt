/*
 * Runs one of many unrelated small jobs, picked by an integer kind and fed two untyped values.
 * Each kind casts target and argument to its own pair of types. The jobs include passing recorder
 * audio frames to a listener, updating picker counts and posting an event, and closing progress
 * dialogs with a failure toast. Others copy split audio blocks, fetch a URL and log the body, or
 * switch recording views on and off by status. Kind 11 chains into a TaskDispatchRunnable posted
 * on the activity's main handler, handing it the success count it gathered.
 */
package androidx.constraintlayout.motion.widget

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ScrollView
import androidx.core.content.res.ResourcesCompat
import androidx.room.TaskDispatchRunnable
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.cn.ui.VIPGoldActivity
import com.dream.era.media.recorder.Mp3Recorder
import com.dream.era.media.recorder.WavRecorder
import com.dream.era.media.utils.AudioUtils
import com.garlerix.screen.record.event.PickerCountEvent
import com.garlerix.screen.record.feature.picker.PickerDataUtils
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.ui.CompareDenoiseActivity
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity
import com.garlerix.screen.record.ui.DenoiseCompareActivity
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity2
import com.garlerix.screen.record.ui.EditAudioActivity22
import com.garlerix.screen.record.ui.LinkExtractionActivity
import com.garlerix.screen.record.ui.RecordingActivity
import com.garlerix.screen.record.ui.RecordingToTextActivity
import com.garlerix.screen.record.ui.dialog.LinkExtractionDialog
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

/**
 * Runs one of many small tasks chosen by kind. target and argument are cast to the types that kind
 * expects, so a mismatched pair throws ClassCastException only when run() executes. Any kind
 * outside 1 to 18 does nothing.
 */
class KindDispatchRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {

    override fun run() {
        // Branches are matched by value, so the order they are written in has no effect.
        when (kind) {
            // Kinds 2 and 3 are Room's own callbacks (MultiInstanceInvalidationClient and
            // TransactionExecutor are internal to Room); room-runtime runs them, app code never passes them.
            3 -> {}

            // The loaded Typeface goes straight to the font callback; a null argument fails at the
            // cast.
            1 -> {
                (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            }

            2 -> {}
            // Turns one audio buffer into FFT data, takes the volume from that FFT, and reports
            // the time since startTime in milliseconds: with startTime 1000 and a clock of 4500
            // the listener gets 3500.
            5 -> {
                val recorder = target as Mp3Recorder
                val data = argument as ByteArray
                val fftData = recorder.fftFactory.toFft(data)
                val duration = System.currentTimeMillis() - recorder.startTime
                // With no listener set, the converted frame is not delivered anywhere.
                recorder.listener?.onAudioData(data, fftData, AudioUtils.calculateVolume(fftData), duration)
            }
            4 -> {
                val tip = target as String
                // An empty tip shows no toast; a null target has already failed at the cast, so
                // isEmpty only screens out empty text here.
                if (!TextUtils.isEmpty(tip)) {
                    XBToast.makeToast(argument as VIPGoldActivity, 0, tip).show()
                }
            }

            // Same steps as kind 5 for the WAV recorder: FFT, volume from the FFT, and
            // milliseconds elapsed since startTime.
            6 -> {
                // WavRecorder
                val recorder = target as WavRecorder
                val data = argument as ByteArray
                val fftData = recorder.fftFactory.toFft(data)
                val duration = System.currentTimeMillis() - recorder.startTime
                recorder.listener?.onAudioData(data, fftData, AudioUtils.calculateVolume(fftData), duration)
            }

            7 -> {
                val name = target as String
                val end = argument as ArrayList<*>

                // Stores how many items were loaded under this type name, replacing any earlier
                // count for the same name; an empty list stores 0.
                PickerDataUtils.loadingMap[name] = end.size
                // Subscribers receive the position that indexOfType returns for the name, not the
                // name or the count.
                EventBus.getDefault().post(PickerCountEvent(PickerDataUtils.indexOfType(name)))
            }

            8 -> {
                val activity = target as CompareDenoiseActivity
                val progressDialog = argument as ProgressDialog
                // The dialog is dismissed only while the activity is alive and the dialog is
                // showing; any error from dismiss is printed and swallowed so the toast below
                // still runs.
                if (!activity.isFinishing && !activity.isDestroyed && progressDialog.isShowing) {
                    try {
                        progressDialog.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // The failure toast is shown on every run of this kind, even when the dismissal
                // was skipped.
                XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
            }

            9 -> {
                val activity = target as CompareVoiceChangeActivity
                val progressDialog = argument as ProgressDialog
                // Same guarded dismissal and unconditional failure toast as kind 8, for the
                // voice-change comparison activity.
                if (!activity.isFinishing && !activity.isDestroyed && progressDialog.isShowing) {
                    try {
                        progressDialog.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
            }

            10 -> {
                val activity = target as DenoiseCompareActivity
                val progressDialog = argument as ProgressDialog
                // Dismissal is left to the activity's own dismissDialog, unlike kinds 8 and 9,
                // which check the activity and dialog state here.
                activity.dismissDialog(progressDialog)
                XBToast.makeToast(activity, 0, UIUtils.getString(R.string.handle_failed)).show()
            }

            11 -> {
                val activity = target as DivideAudioActivity
                val progressDialog = argument as ProgressDialog
                // The count lives in a mutable Ref.IntRef so the same object can be handed to
                // TaskDispatchRunnable after the loop.
                val successCount = Ref.IntRef()
                // Each block is tried on its own, so one failing copy only lowers the count: with
                // three blocks where one throws, successCount ends at 2.
                for (data in activity.blocks) {
                    try {
                        val originInfo = data.audioInfo
                        val originVideoPath = originInfo.filePath
                        val originFile = AudioFileUtil.getWavDir(activity)
                        val padding = IOUtils.getFileName(activity.originPath, true)
                        val originWavFile = File(originFile, padding)
                        val shearWavPath = IOUtils.appendSuffix(originWavFile.absolutePath, "-part")
                        // A copy counts only when copyFile returns the same value as
                        // HttpURLConnection.HTTP_OK; any other return leaves the count unchanged.
                        val success = IOUtils.copyFile(originVideoPath, shearWavPath) == HttpURLConnection.HTTP_OK
                        if (success) {
                            successCount.element += 1
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // The follow-up runs through the activity's main handler as TaskDispatchRunnable
                // kind 9. It receives the dialog and the same IntRef holding the final count.
                activity.mainHandler.post(
                    TaskDispatchRunnable(
                        activity,
                        progressDialog,
                        successCount,
                        9
                    )
                )
            }

            12 -> {
                val activity = target as EditAudioActivity2
                val addType = argument as String
                // Passes the adjustment type to the activity unchanged.
                activity.repeatCutAdjust(addType)
            }

            13 -> {
                val activity = target as EditAudioActivity22
                val addType = argument as String
                // Passes the adjustment type to the activity unchanged, as kind 12 does for
                // EditAudioActivity2.
                activity.adjustCutTimeRepeatedly(addType)
            }

            14 -> {
                val finalShareUrl = target as String
                val linkExtractionActivity = argument as LinkExtractionActivity

                // Both are declared outside the try so the finally block can close whatever was
                // opened before a failure.
                var reader: BufferedReader? = null
                var urlConnection: HttpURLConnection? = null
                // The connection and reads block the thread that runs this. Android rejects
                // network I/O on the main thread, so this kind has to run on another thread.
                try {
                    val url = URL(finalShareUrl)

                    // 打开URL连接
                    urlConnection = url.openConnection() as HttpURLConnection

                    // 设置请求方法为GET
                    urlConnection.setRequestMethod("GET")
                    urlConnection.setRequestProperty(
                        "Cookie",
                        "YOUR_COOKIE"
                    )
                    urlConnection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                    )

                    // 获取响应的 InputStream
                    val inputStream = urlConnection.getInputStream()

                    // 读取响应内容
                    reader = BufferedReader(InputStreamReader(inputStream))

                    // readLine drops line endings, so the logged body is every line joined with no
                    // separator; a body of "a" and "b" on two lines logs as "ab".
                    val response = StringBuilder()
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        response.append(line)
                    }
                    Logger.d("LinkExtractionActivity", "response: $response")
                } catch (e: Exception) {
                    // Malformed URLs, connection failures and read errors all end here and are
                    // printed, not rethrown.
                    e.printStackTrace()
                } finally {
                    // 关闭资源
                    try {
                        // Closing the reader has its own try, so a failed close still lets
                        // disconnect run.
                        if (reader != null) {
                            reader.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect()
                    }
                }
            }

            15 -> {
                val status = target as ScrRecorderStatus
                val activity = argument as RecordingActivity

                // branches follow the positions of the status constants
                when (status.ordinal) {
                    // Four ordinals share one reset path: icon deselected, duration and file name
                    // cleared, time display set to zero, bookmarks emptied and views refreshed.
                    0, 3, 4, 7 -> {
                        activity.startIcon?.isSelected = false
                        Logger.d("RecordingActivity", "reset() called;")
                        // 重置时间
                        RecordingActivity.recordDuration = 0
                        RecordingActivity.fileName = ""
                        activity.durationText?.text = DateUtils.formatDuration(0L)
                        // 显示为实时画波形
                        if (RecordingActivity.chunkCount > 0) {
                            // A zero-filled array of chunkCount bytes makes the wave view draw an
                            // empty wave. With chunkCount 0 the old waveData is kept, and
                            // waveView!! throws if the view is null.
                            RecordingActivity.waveData = ByteArray(RecordingActivity.chunkCount)
                            activity.waveView!!.setScaledData(RecordingActivity.waveData!!)
                        }
                        // 清除书签
                        activity.bookmarks.clear()
                        // The adapter is told after the list is cleared so the bookmark list it
                        // shows matches the emptied list; a null adapter is skipped.
                        activity.bookmarkAdapter?.notifyDataSetChanged()
                        activity.refreshViews(false)
                    }

                    // Ordinal 1 selects the start icon, refreshes views as active, and swaps the
                    // discard controls for the bookmark layout.
                    1 -> {
                        activity.startIcon?.isSelected = true
                        activity.refreshViews(true)

                        // 启动/恢复录制中
                        activity.discardLayout?.visibility = View.GONE
                        activity.bookmarkLayout?.visibility = View.VISIBLE
                        activity.discardNameText?.visibility = View.INVISIBLE
                        activity.tickText?.visibility = View.INVISIBLE
                    }

                    // Ordinal 2 reverses ordinal 1's four visibility changes but, unlike ordinal 1
                    // and the reset path, does not call refreshViews. Ordinals 5, 6 and above 7
                    // fall to the empty else.
                    2 -> {
                        // 暂停录制中
                        Logger.d("RecordingActivity", "暂停了")
                        activity.startIcon?.isSelected = false
                        activity.discardLayout?.visibility = View.VISIBLE
                        activity.bookmarkLayout?.visibility = View.GONE
                        activity.discardNameText?.visibility = View.VISIBLE
                        activity.tickText?.visibility = View.VISIBLE
                    }

                    else -> {}
                }

            }

            16 -> {
                val activity = target as RecordingToTextActivity
                val result = argument as String
                // The count below is still updated when tvText is null.
                activity.tvText?.let {
                    // The whole text is replaced with result, not appended to.
                    it.text = result
                }
                // Scrolling with FOCUS_DOWN keeps the end of the text in view.
                activity.svText?.fullScroll(ScrollView.FOCUS_DOWN)
                // The size field shows the character count of result; "hello" gives 5.
                activity.tvTextSize?.text = result.length.toString()
            }

            17 -> {
                val progressDialog = target as ProgressDialog
                val dialog = argument as LinkExtractionDialog
                // The dialog is dismissed before the toast, which uses the dialog's activity as
                // its context.
                progressDialog.dismiss()
                XBToast.makeToast(dialog.activity, 0, "未找到可用的音频或视频链接").show()
            }

            18 -> {
                // The nullable cast lets a null status reach the else branch instead of throwing.
                val status = target as ScrRecorderStatus?

                var fragment = argument as ToolsFragment
                val view = fragment.startRecorderLayout
                // Only RECORDING hides the start layout and scale view and shows the recover
                // layout. Every other status, including null, shows the opposite set.
                when (status) {
                    ScrRecorderStatus.RECORDING -> {
                        view?.visibility = View.GONE
                        fragment.recoverLayout?.visibility = View.VISIBLE
                        fragment.scaleView?.visibility = View.GONE
                    }

                    ScrRecorderStatus.PAUSE -> {
                        view?.visibility = View.VISIBLE
                        fragment.recoverLayout?.visibility = View.GONE
                        fragment.scaleView?.visibility = View.VISIBLE
                    }

                    else -> {
                        view?.visibility = View.VISIBLE
                        fragment.recoverLayout?.visibility = View.GONE
                        fragment.scaleView?.visibility = View.VISIBLE
                    }

                }

            }

        }
    }
}
