package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.MainActivity
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.event.PrivacyEvent
import com.garlerix.screen.record.feature.AudioSortHelper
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
import java.time.Duration
import java.util.function.BooleanSupplier

/** App start and waiting for the audio list jobs' tests. */
object ListJobsSupport {

    private val started = ArrayList<ActivityController<*>>()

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
        AudioSortHelper.sortType = "audio_sort_by_date"
        AudioSortHelper.sortValue = 0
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
