/*
 * Hosts a tabbed picker whose pages are PickerFragment instances built from the companion's launch
 * options, and reports the result to the companion's IPickerListener. A PickerFileEvent posted
 * over EventBus ends the activity through onPicked. A file chosen through onActivityResult is
 * turned into a local File by ToolsHelper and ends it through onImported. Search text is broadcast
 * as PickerUpdateKeyWordEvent so the pages reload, and PickerCountEvent rewrites one tab title.
 * The pages are built only when the storage permission is already held, or after the permission
 * request reports finished.
 */
package com.garlerix.screen.record.feature.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.media.recorder.TabConfigurator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.event.PickerCountEvent
import com.garlerix.screen.record.event.PickerFileEvent
import com.garlerix.screen.record.event.PickerUpdateKeyWordEvent
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.dialog.IPermissionListener
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import picker.PickerFileClickListener
import java.io.File

/**
 * Launch options live in the companion, not in Intent extras, so they stay set after this activity
 * finishes and a later launch without createIntent reuses them. The listener is the exception: it
 * is cleared once the picker finishes.
 */
class PickerFileActivity : BaseActivity() {

    companion object {
        var pickerListener: IPickerListener? = null
        var toolsType: String = ""
        var multiSelect: Boolean = false
        var initialTab: Int = 0

        /**
         * Writes the options while building the Intent, so they take effect even if the Intent is
         * never started.
         */
        fun createIntent(
            context: Context,
            listener: IPickerListener,
            toolsType: String,
            multiSelect: Boolean,
            initialTab: Int
        ): Intent {
            return Intent(context, PickerFileActivity::class.java).apply {
                // NEW_TASK is needed when the context is not an Activity, for example an
                // application or service context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                pickerListener = listener
                // The parameters have the same names as these fields. Without the Companion
                // qualifier the assignment would target a read-only parameter and would not
                // compile.
                Companion.toolsType = toolsType
                Companion.multiSelect = multiSelect
                Companion.initialTab = initialTab
            }
        }
    }

    /**
     * onPicked carries the list from a PickerFileEvent, and onImported carries the absolute path
     * of a file imported from a picker result. In the shown paths each call is followed by
     * finish().
     */
    interface IPickerListener {
        fun onPicked(toolsType: String, list: ArrayList<VideoInfo>)
        fun onImported(toolsType: String, path: String)
        fun onCancelled()
    }

    var ivBack: ImageView? = null
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null
    var etSearch: EditText? = null
    var tvCancel: TextView? = null

    /**
     * Dereferences tabLayout and viewPager with !!, so it must run after onCreate has bound the
     * views.
     */
    fun initContent() {
        val adapter = PickerPageAdapter(this, multiSelect, toolsType)
        viewPager?.setAdapter(adapter)
        TabLayoutMediator(tabLayout!!, viewPager!!, TabConfigurator(3)).attach()
        // Set after the adapter so the index points at an existing page. initialTab counts
        // positions in PickerDataUtils.getTypeList(toolsType).
        viewPager?.currentItem = initialTab

        // Each control gets a PickerFileClickListener holding this activity and its own integer
        // code. What each code does is decided inside that listener.
        ivBack?.setOnClickListener(
            PickerFileClickListener(
                this,
                1
            )
        )
        tvCancel?.setOnClickListener(
            PickerFileClickListener(
                this,
                2
            )
        )

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Logger.d("PickerFileActivity", "beforeTextChanged() called;")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Logger.d("PickerFileActivity", "onTextChanged() called;")
            }

            // Runs after every edit, so each keystroke sends a new keyword. Outer spaces are
            // dropped, so "  abc " is sent as "abc".
            override fun afterTextChanged(s: Editable?) {
                Logger.d("PickerFileActivity", "afterTextChanged() called;")
                // PickerFragment subscribes to this event and starts a new load with the keyword.
                EventBus.getDefault().post(
                    PickerUpdateKeyWordEvent(
                        etSearch?.getText().toString().trim()
                    ))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker_file)
        // Keeps the keyboard closed on entry even though the layout contains the search field.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Registered here and unregistered in onDestroy, so the count and pick subscribers below
        // receive events only while this instance exists.
        EventBus.getDefault().register(this)

        ivBack = findViewById(R.id.iv_back)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        etSearch = findViewById(R.id.et_search)
        tvCancel = findViewById(R.id.tv_cancel)
        // Typed as nullable and reached with ?., so a layout without this view does not crash.
        findViewById<TextView?>(R.id.tv_goto_file)?.setOnClickListener(
            PickerFileClickListener(
                this,
                0
            )
        )

        // Without the permission, the pages wait until the user answers the snackbar. With it,
        // they are built at once.
        if (!PermissionManager.hasAudioStoragePermission(this)) {
            val title = UIUtils.getString(R.string.storage_permission_title)
            val content = UIUtils.getString(R.string.storage_permission_tips)
            PermissionTopSnackBarFactory.showTopSnackbar(
                this,
                title,
                content,
                object : IPermissionListener {
                    // The snackbar's own callback is notified first, then this activity reacts. A
                    // denial shows a dialog for that one permission, and a finished request builds
                    // the content.
                    override fun onOk(callback: PermissionManager.OnRequestPermissionsCallback) {
                        val hostActivity = this@PickerFileActivity
                        PermissionManager.getInstance().requestStoragePermission(
                            hostActivity,
                            object : PermissionManager.OnRequestPermissionsCallback {
                                override fun onPermissionDenied(permission: String) {
                                    callback.onPermissionDenied(permission)
                                    val list = ArrayList<String?>()
                                    list.add(permission)
                                    PermissionManager.showPermissionDialog(hostActivity, list.toTypedArray())
                                }

                                override fun onRequestFinished(requestCode: Int) {
                                    callback.onRequestFinished(requestCode)
                                    // On this branch this is the only route to building the pages.
                                    initContent()
                                }
                            })
                    }
                })
        } else {
            initContent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted. A result without a content URI is ignored and the picker
        // stays open.
        if (data == null || data.data == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            ToolsHelper.importMediaFromUri(
                this,
                data.data!!,
                object : ToolsHelper.ILImportCallback {
                    // The listener gets the local File's absolute path rather than the URI, and
                    // the picker closes.
                    override fun onFileReady(file: File, fileType: String) {
                        pickerListener?.onImported(toolsType, file.absolutePath)
                        finish()
                    }

                    // On an error the listener is not called and the activity stays open.
                    override fun onError(msg: String, fileType: String) {
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Only a real finish clears the listener. A recreation such as rotation keeps it, so the
        // new instance can still report.
        if (isFinishing) {
            pickerListener = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPickedCountEvent(event: PickerCountEvent) {
        Logger.d("PickerFileActivity", "onPickedCountEvent() called;")
        // A negative position is ignored. Otherwise the position indexes both the type list and
        // the tabs, which line up because PickerPageAdapter builds its pages from the same list.
        if (event.position >= 0) {
            val typeName = PickerDataUtils.getTypeList(toolsType)[event.position]
            val tab = tabLayout?.getTabAt(event.position)
            // The type name is used as the format pattern, and the count comes from loadingMap,
            // not from the event, defaulting to 0. For example, a name "Music %d" with a map entry
            // of 12 shows "Music 12".
            tab?.setText(String.format(typeName, PickerDataUtils.loadingMap[typeName] ?: 0))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPickedEvent(event: PickerFileEvent) {
        Logger.d("PickerFileActivity", "onPickedEvent() called;")
        // A PickerFileEvent from any page ends the whole picker, whichever tab posted it.
        pickerListener?.onPicked(toolsType, event.choiceList)
        finish()
    }
}
