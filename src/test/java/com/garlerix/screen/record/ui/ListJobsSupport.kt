package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.MainActivity
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.event.PrivacyEvent
import com.garlerix.screen.record.feature.cache.ClearCacheManager
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.screen.record.ui.fragment.MyVideoFragment
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.function.BooleanSupplier
import kotlin.math.PI
import kotlin.math.sin

/** Audio files, app start and waiting for the audio list jobs' tests. */
object ListJobsSupport {

    private val started = ArrayList<ActivityController<*>>()

    /** A 16-bit mono 44.1 kHz WAV holding a 440 Hz tone. */
    @JvmStatic
    fun tone(dir: File, name: String, seconds: Double): File {
        val frames = (seconds * 44100).toInt()
        val data = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + frames * 2).put("WAVE".toByteArray())
        data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(44100)
            .putInt(44100 * 2).putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(frames * 2)
        for (i in 0 until frames) {
            data.putShort((sin(2 * PI * 440 * i / 44100.0) * 12000).toInt().toShort())
        }
        return File(dir, name).apply { writeBytes(data.array()) }
    }

    /** Runs the main looper (and its clock) until the condition holds or 60 s have passed. */
    @JvmStatic
    fun await(condition: BooleanSupplier) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition.asBoolean && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("timed out", condition.asBoolean)
    }

    /** The user agrees to the privacy terms, as on the splash screen; the app then starts its SDKs. */
    @JvmStatic
    fun consent() {
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true)
        EventBus.getDefault().post(PrivacyEvent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A new process: storage is chosen again (for this test's folders), then consent is given. */
    @JvmStatic
    fun freshStart() {
        StorageUtil.currentStorage = null
        consent()
    }

    /** Starts an activity as the system does; [close] destroys it. */
    @JvmStatic
    fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    /**
     * Destroys the started activities (they unregister from the event bus and unbind the player)
     * and drops the app's static state that would otherwise reach the next test class.
     */
    @JvmStatic
    fun close() {
        started.asReversed().forEach { it.close() }
        started.clear()
        shadowOf(Looper.getMainLooper()).idle()
        if (EventBus.getDefault().isRegistered(XBApplication.instance)) {
            EventBus.getDefault().unregister(XBApplication.instance)
        }
        MyVideoFragment.videoList.clear()
        ClearCacheManager.cachePathMap.clear()
        PickerFileActivity.pickerListener = null
        StorageUtil.currentStorage = null
    }

    /** The titles the Audio tab lists, in order. */
    @JvmStatic
    fun listedTitles(): List<String?> = MyVideoFragment.videoList.map { it.title }

    /** The main screen on its Audio tab, once its list shows the given titles. */
    @JvmStatic
    fun openAudioTab(vararg titles: String): MainActivity {
        consent()
        // The app preloads the list while the splash screen shows.
        await { VideoDataUtils.preloadDone }
        MyVideoFragment.videoList.clear()
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.garlerix.sound.record", MainActivity::class.java.name)
            .putExtra("key_tab_position", "TAB_AUDIO")
        val main = start(MainActivity::class.java, intent)
        await { listedTitles() == titles.toList() }
        // The first automatic load blocks further loads for 2.2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return main
    }
}
