/*
 * Lists the places where recordings can be stored and lets the user pick one. bindViews finds the
 * list, close and refresh views. afterBind then wires their clicks, attaches an adapter over the
 * shared storageBeans list and runs loadStorageList. That method rebuilds the list from the app's
 * movie directory on each storage volume and refreshes the adapter. Taps go through
 * StorageItemClickListener, and the chosen bean is reported through callback before the dialog
 * closes.
 */
package com.garlerix.screen.record.feature.storage

import android.app.Activity
import android.os.Environment
import android.os.StatFs
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.sound.record.R
import java.io.File

class StorageSettingsDialog(context: Activity, callback: IStorageSettingsCallback?) :
    BaseDialog(context) {
    private var recyclerView: RecyclerView? = null
    private var adapter: StorageListAdapter? = null
    private var noStorageView: TextView? = null
    private var refreshView: TextView? = null


    /**
     * Blocks overlapping loads, such as repeated refresh taps; a call made during a load returns
     * without doing anything.
     */
    @Volatile
    private var loading = false

    private val storageBeans: ArrayList<StorageBean> = ArrayList<StorageBean>()

    val callback: IStorageSettingsCallback? = callback

    override fun getLayoutId(): Int {
        return R.layout.dialog_storage_settings
    }


    override fun afterBind() {
        if (noStorageView != null) {
            noStorageView!!.setOnClickListener { dismiss() }
        }
        if (refreshView != null) {
            refreshView!!.setOnClickListener { loadStorageList() }
        }

        val itemClickListener = StorageItemClickListener(this)
        adapter = StorageListAdapter(context, storageBeans, itemClickListener)
        if (recyclerView != null) {
            recyclerView!!.adapter = adapter
        }
        if (recyclerView != null) {
            recyclerView!!.layoutManager = LinearLayoutManager(getContext())
        }
        loadStorageList()
    }

    override fun bindViews() {
        recyclerView = this.findViewById<RecyclerView>(R.id.rv_list)
        noStorageView = this.findViewById<TextView?>(R.id.tv_no)
        refreshView = this.findViewById<TextView?>(R.id.tv_refresh)
    }


    /**
     * Gathers entries into a local list and moves them into storageBeans only at the end, so an
     * exception partway still publishes the entries gathered before it. The order is the internal
     * storage, then each other mounted volume, then a disabled placeholder if no other volume was
     * found. A load-finished toast is shown every time.
     */
    fun loadStorageList() {
        if (loading) {
            return
        }
        loading = true
        storageBeans.clear()

        var beans = ArrayList<StorageBean>()

        try {
            beans!!.clear()

            //内部存储对象
            val internalFile =
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            // If the app has no movie directory on primary storage, nothing is added and the list
            // stays empty.
            if (internalFile != null) {
                val internalStorage: StorageBean? = StorageUtil.createInternalStorageBean(context)
                //标识是否被选择
                if (internalStorage != null) {
                    // The entry is selected when the current storage path contains this
                    // directory's absolute path; with no current storage or no path it is
                    // unselected.
                    var isSelected =
                        if (StorageUtil.currentStorage != null && StorageUtil.currentStorage!!.path != null) StorageUtil.currentStorage!!.path!!.contains(
                            internalFile.getAbsolutePath(),
                            false
                        ) else false
                    internalStorage.selected = isSelected
                }
                if (internalStorage != null) {
                    beans.add(internalStorage)
                }

                val files = context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES)
                if (files?.isNotEmpty() == true) {
                    var selected = false
                    // Numbers the extra volumes: the first uses the plain extend_sd name, the
                    // second gets "2" appended, the third "3", and so on.
                    var index = 1
                    for (i in files!!.indices) {
                        var file: File? = files[i]

                        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState(file)) {
                            continue
                        }
                        if (file == null) {
                            continue
                        }

                        // getExternalFilesDirs also returns the primary directory, which is
                        // already listed as internal storage.
                        if (internalFile.getAbsolutePath() == file.getAbsolutePath()) {
                            continue
                        }

                        var name = UIUtils.getString(R.string.extend_sd)
                        if (index > 1) {
                            name = name + index
                        }
                        index++

                        var isSelected = if (StorageUtil.currentStorage != null && StorageUtil.currentStorage!!.path != null) StorageUtil.currentStorage!!.path!!.contains(
                            file!!.getAbsolutePath(),
                            false
                        ) else false

                        // Records whether any external volume matched the current storage, which
                        // decides below whether the internal entry is forced selected.
                        if (isSelected) {
                            selected = true
                        }

                        val stat = StatFs(file!!.getPath())
                        val availableBlocks = stat.getAvailableBlocksLong()
                        val blockSize = stat.getBlockSizeLong()
                        // Free bytes are the block size times the available blocks, e.g. 4096 ×
                        // 1,000,000 = 4,096,000,000; the total below uses the block count the same
                        // way.
                        val availableSize = blockSize * availableBlocks

                        val totalStat = StatFs(file!!.getPath())
                        val totalBlocks = totalStat.getBlockCountLong()
                        val blockSize2 = totalStat.getBlockSizeLong()
                        val totalSize = blockSize2 * totalBlocks
                        val storageBean = StorageBean(
                            name,
                            file.getAbsolutePath(),
                            availableSize,
                            totalSize,
                            false,
                            isSelected,
                            true
                        )

                        beans.add(storageBean)
                    }

                    // When no external volume was selected, index 0 (the internal entry) is marked
                    // selected.
                    if (!selected) {
                        beans.get(DEFAULT_INDEX)!!.selected = true
                    }
                } else {
                    beans.get(DEFAULT_INDEX)!!.selected = true
                }
                // At most one entry means only internal storage was found, so a disabled entry
                // with an empty path and zero sizes is added; tapping it only shows a toast.
                if (beans.size <= DEFAULT_INDEX + 1) {
                    var name = UIUtils.getString(R.string.extend_sd_unenable)
                    val storageBean = StorageBean(name, "", 0, 0, false, false, false)
                    beans.add(storageBean)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        storageBeans.addAll(beans)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        RecordHelper2.showToast(R.string.load_finish, getContext(), Toast.LENGTH_SHORT)

        loading = false

        return
    }


    interface IStorageSettingsCallback {
        fun onStorageSelected(bean: StorageBean)
    }


    companion object {
        private val DEFAULT_INDEX = 0
    }
}
