/*
 * Bundles three unrelated callbacks: an encode-finish listener that does nothing, an RxJava
 * consumer that logs errors, and a TabLayoutMediator strategy that sets tab titles. Only
 * onConfigureTab() reads mode.
 */
package com.dream.era.media.recorder

import android.util.Log
import com.dream.era.media.recorder.mp3.Mp3EncodeThread
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garlerix.screen.record.feature.issue.CommonIssueActivity
import com.garlerix.screen.record.feature.issue.IssueDataUtils
import com.garlerix.screen.record.feature.picker.PickerDataUtils
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import io.reactivex.functions.Consumer

class TabConfigurator(val mode: Int) : Mp3EncodeThread.EncodeFinishListener, Consumer<Any>,
    TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Does nothing, so Mp3Recorder.release() can stop the encoder with no further side effects.
     */
    override fun onFinish() {
    }

    /**
     * Expects a Throwable; anything else throws from the cast. A null message logs the throwable
     * itself.
     */
    override fun accept(throwable: Any) {
        Log.e("aaa", (throwable as Throwable).message ?: throwable.toString())
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Mode 2 takes titles from IssueDataUtils.titles. Any other mode uses the picker type list
        // for PickerFileActivity.toolsType. In both cases position must be a valid index, or the
        // lookup throws.
        when (this.mode) {
            2 -> {
                run {
                    val key = CommonIssueActivity.initialTab
                    val value = IssueDataUtils.titles[position]

                    tab.setText(value as CharSequence?)
                    return
                }
            }

            else -> {
                run {
                    val key = PickerDataUtils.getTypeList(PickerFileActivity.toolsType)
                    val value = key[position]

                    val num = PickerDataUtils.loadingMap[value]

                    // Each type string is used as a format string and gets its loadingMap count,
                    // or 0 when it has no entry.
                    tab.setText(String.format(value, num ?: 0))
                    return
                }
            }
        }
    }
}
