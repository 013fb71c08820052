/*
 * Shows one page of picker items and plays audio previews for them. videoList and selectedList are
 * handed to PickerAdapter by reference, so the fragment changes them in place and then notifies
 * the adapter. A PickerLoadRunnable is started when the view is set up and again on every
 * PickerUpdateKeyWordEvent. In single select a tap posts a PickerFileEvent at once; in multi
 * select it toggles the item in selectedList. One MediaPlayer previews the tapped item, and
 * stopping, hiding or destroying the fragment halts it.
 */
package com.garlerix.screen.record.feature.picker

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.prepared.OnPreparedDispatcher
import app.media.prepared.PlaybackCompletionHandler
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.event.PickerFileEvent
import com.garlerix.screen.record.event.PickerUpdateKeyWordEvent
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.fragment.BaseFragment
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import picker.PickerFragmentClickListener
import picker.PickerLoadRunnable

/**
 * PickerPageAdapter passes pageType and multiSelect as arguments, which initView reads first.
 * multiSelect is read only once.
 */
class PickerFragment : BaseFragment(), PickerAdapter.OnItemClickListener {

    var multiSelect: Boolean = false
    var recyclerView: RecyclerView? = null
    var adapter: PickerAdapter? = null
    var emptyLayout: RelativeLayout? = null
    var rlFormatTips: RelativeLayout? = null
    var ivFormatClose: ImageView? = null
    var tvThirdImport: TextView? = null
    var tvConfirm: TextView? = null
    /**
     * These lists are shared with PickerAdapter. Replacing either one with a new object would
     * leave the adapter showing the old one, so change them in place.
     */
    var videoList = ArrayList<VideoInfo>()
    var selectedList = ArrayList<VideoInfo>()
    /**
     * The item being previewed, or null. It is kept equal to adapter.selectedItem so the row
     * highlight matches what is playing.
     */
    var playingInfo: VideoInfo? = null
    var mainHandler = Handler(Looper.getMainLooper())
    /**
     * One player per fragment, reused through reset for each track and released in onDestroy().
     */
    var mediaPlayer = MediaPlayer()
    var pageType: String? = null
    /**
     * Holds the latest search text from the activity; it is null until the first keyword event.
     */
    var keyWord: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_picker_file

    override fun initView() {
        // requireArguments throws if the fragment has no arguments, so it must be created the way
        // PickerPageAdapter does it. A missing multi_select reads as false.
        pageType = requireArguments().getString("page_type")
        multiSelect = requireArguments().getBoolean("multi_select")
        rlFormatTips = contentView.findViewById(R.id.rl_format_tips)
        ivFormatClose = contentView.findViewById(R.id.iv_format_close)
        tvConfirm = contentView.findViewById(R.id.tv_confirm)
        tvThirdImport = contentView.findViewById(R.id.tv_third_import)
        emptyLayout = contentView.findViewById(R.id.rl_empty)
        recyclerView = contentView.findViewById(R.id.rv_list)

        val activity = this.activity
        adapter = PickerAdapter(
            activity,
            videoList,
            selectedList,
            multiSelect,
            this
        )
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Starts from the current size, which is 0 on a fresh page. onItemClick2 reformats it
        // after each toggle.
        tvConfirm?.text = UIUtils.getString(R.string.confirm_count)
            .format(selectedList.size)
        if (multiSelect) {
            tvConfirm?.visibility = View.VISIBLE
        } else {
            tvConfirm?.visibility = View.GONE
        }
        // The load is handed to ThreadPlus rather than run inline, with this fragment and code 0.
        ThreadPlus.execute(PickerLoadRunnable(this, 0))
        ivFormatClose?.setOnClickListener(PickerFragmentClickListener(this, 0))
        tvConfirm?.setOnClickListener(PickerFragmentClickListener(this, 1))
        tvThirdImport?.setOnClickListener(PickerFragmentClickListener(this, 2))
    }

    override fun initData() {
    }

    /**
     * Stopping the fragment also stops any preview and clears its highlight, as onInvisible does
     * when the page is hidden.
     */
    override fun onStop() {
        super.onStop()
        stopAudio()
        playingInfo = null
        adapter?.selectedItem = null
        adapter?.notifyDataSetChanged()
    }

    /**
     * Stops the player only if it reports playing. isPlaying throws IllegalStateException on a
     * released player, and the catch swallows that. A stopped player needs reset before it can
     * play again, which startAudio does.
     */
    fun stopAudio() {
        val player = mediaPlayer
        Logger.d("PickerFragment", "stopAudio() called; 停止播放")
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        stopAudio()
        playingInfo = null
        adapter?.selectedItem = null
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateKeyWord(event: PickerUpdateKeyWordEvent) {
        keyWord = event.keyWord
        // Each keyword change starts a fresh load through the same entry point as initView.
        ThreadPlus.execute(PickerLoadRunnable(this, 0))
    }

    override fun onItemClick2(position: Int, info: VideoInfo) {
        Logger.d(
            "PickerFragment",
            "onItemClick() called; position: $position"
        )
        // Single select sends the tapped item alone, and PickerFileActivity finishes when it
        // receives it.
        if (!multiSelect) {
            // 单选模式
            EventBus.getDefault().post(PickerFileEvent(arrayListOf(info)))
            return
        }

        // Toggles by equality, so tapping an item again removes it. For example, taps on A, B, A
        // leave only B, and the label shows 1.
        if (selectedList.contains(info)) {
            selectedList.remove(info)
        } else {
            selectedList.add(info)
        }
        adapter?.notifyDataSetChanged()
        tvConfirm?.text = UIUtils.getString(R.string.confirm_count)
            .format(selectedList.size)
    }

    override fun onPlayClick2(position: Int, info: VideoInfo?) {
        Logger.d(
            "PickerFragment",
            "onPlayClick() called; position: $position"
        )
        // Switching to another item redraws every row, because the previously highlighted row must
        // clear too. Tapping the playing item again stops it, and only that row needs redrawing.
        if (playingInfo != info) {
            playingInfo = info
            adapter?.apply {
                selectedItem = playingInfo
                notifyDataSetChanged()
            }
            startAudio(playingInfo)
        } else {
            playingInfo = null
            adapter?.apply {
                selectedItem = null
                notifyItemChanged(position)
            }
            stopAudio()
        }
    }

    private fun startAudio(info: VideoInfo?) {
        val player = mediaPlayer
        Logger.d("PickerFragment", "startAudio() called; 重新初始化播放")
        info?.let {
            stopAudio()
            try {
                // reset returns the player to idle, which setDataSource needs after an earlier
                // stop or playback. prepareAsync returns at once, and the prepared and completion
                // callbacks go to handlers holding this fragment. If the path cannot be opened,
                // the error is printed and playingInfo stays set.
                player.reset()
                player.setDataSource(it.filePath)
                player.setOnPreparedListener(
                    OnPreparedDispatcher(1, this)
                )
                player.setOnCompletionListener(
                    PlaybackCompletionHandler(1, this)
                )
                player.prepareAsync()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // Captured before super.onDestroy. Stop and release are tried separately, so a stop that
        // throws, for example on a player that was never prepared, does not skip release.
        val player = mediaPlayer
        super.onDestroy()
        try {
            player.stop()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try {
            player.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onVisible() {
        super.onVisible()
    }
}
