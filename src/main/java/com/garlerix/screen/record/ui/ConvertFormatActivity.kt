/*
 * Screen where the user picks a target audio format for the file handed over through pendingVideo.
 * createIntent stores that file in the companion field rather than in the Intent, so onCreate
 * reads it from shared state and closes with a toast when it is null. Back and confirm clicks go
 * to ConvertFormatClickListener, the list to ConvertFormatAdapter, and selection changes are
 * mirrored into the adapter.
 */
package com.garlerix.screen.record.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.ConvertFormatAdapter
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

class ConvertFormatActivity : BaseActivity(), ConvertFormatAdapter.OnItemClickListener {

    private var ivBack: ImageView? = null
    private var rvList: RecyclerView? = null
    private var tvConfirm: TextView? = null
    private var adapter: ConvertFormatAdapter? = null

    var sourceFormat: AudioFormat? = null
    var selectedFormat: AudioFormat? = null

    /**
     * Cleared by ConvertCallback when a conversion succeeds, fails or produces no readable file.
     */
    var converting = false

    companion object {
        @JvmField
        var pendingVideo: VideoInfo? = null

        fun createIntent(context: Context?, audioInfo: VideoInfo): Intent {
            return Intent(context, ConvertFormatActivity::class.java).apply {
                // Needed when context is not an Activity, since Android requires a new task to
                // start an activity from other contexts.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Inside apply this assignment targets the companion field, so a later
                // createIntent replaces the file seen by any open instance.
                pendingVideo = audioInfo
            }
        }
    }

    override fun onBackPressed() {
        Logger.d("ConvertFormatActivity", "onBackPressed() called;")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_format)

        ivBack = findViewById(R.id.iv_back)
        rvList = findViewById(R.id.rv_list)
        tvConfirm = findViewById(R.id.tv_confirm)

        ivBack?.setOnClickListener(ConvertFormatClickListener(this, 0))
        // selectedFormat is still null here, so the list starts with nothing selected.
        adapter = ConvertFormatAdapter(this, AudioFormat.ALL, selectedFormat)
        rvList?.adapter = adapter
        rvList?.layoutManager = LinearLayoutManager(this)
        adapter?.onItemClickListener = this
        tvConfirm?.setOnClickListener(ConvertFormatClickListener(this, 1))

        if (pendingVideo == null) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.filer_error_not_handle)).show()
            finish()
        } else {
            XBEventUtils.logAudioEdit("convert", "start")
            // The source format is taken from the file path by XBFfmpegSDK.
            sourceFormat = XBFfmpegSDK.getAudioFormat(pendingVideo!!.filePath)
        }
    }

    override fun onFormatSelected(format: AudioFormat) {
        // Identity check: tapping the already selected format does not redraw the list.
        if (selectedFormat !== format) {
            selectedFormat = format
            adapter?.selectedFormat = selectedFormat
            adapter?.notifyDataSetChanged()
        }
    }
}
