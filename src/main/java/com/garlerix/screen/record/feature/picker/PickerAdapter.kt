/*
 * Binds a list of VideoInfo entries to picker rows, each showing title, path, a formatted info
 * line, a choice marker and a playing indicator. Rows come from list. A row is marked chosen when
 * choiceList contains its entry. The single row equal to selectedItem shows the running Lottie
 * animation. The adapter never changes either list or selectedItem; it forwards taps to
 * OnItemClickListener, so the caller updates that state and refreshes the adapter.
 * onCreateViewHolder looks up every child view once, so binding only sets state.
 */
package com.garlerix.screen.record.feature.picker

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.sound.record.R

class PickerAdapter(
    activity: Activity?,
    private val list: ArrayList<VideoInfo>,
    private val choiceList: ArrayList<VideoInfo>,
    private val showChoice: Boolean,
    internal val listener: OnItemClickListener,
) :
    RecyclerView.Adapter<PickerAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * 当前正在播放的音频
     */
    var selectedItem: VideoInfo? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position past the end of list leaves the holder as it was, with content from its
        // previous binding.
        if (list.size > position) {
            val data: VideoInfo? = list[position]
            //标题
            holder.tvTitle.setText(data!!.title)

            //Path
            holder.tvPath.setText(data.filePath)

            //Info
            val mimeType: String = data.getFormatUpper()

            // The four values fill audio_list_item_info2 in this order: duration, upper-case
            // format, date added as "MM-dd HH:mm", then file size. The string's placeholders must
            // follow the same order.
            holder.tvInfo.setText(
                String.format(
                    UIUtils.getString(R.string.audio_list_item_info2),
                    DateUtils.formatDuration(data.durationMs),
                    mimeType,
                    DateUtils.formatDate(data.dateAdded, "MM-dd HH:mm"),
                    ScrUtils.formatFileSize(data.sizeBytes),
                )
            )

            // contains uses VideoInfo equality, so a chosen entry matches this row only if it
            // equals the entry in list.
            val selected: Boolean = choiceList.contains(data)


            val container: RelativeLayout = holder.rlContainer
            val cbChoice: ImageView = holder.ivChoice

            // INVISIBLE keeps the marker's space, so row layout stays the same whether or not
            // choice mode is shown.
            if (showChoice) {
                cbChoice.setVisibility(View.VISIBLE)
            } else {
                cbChoice.setVisibility(View.INVISIBLE)
            }

            // The selected state is set even when the marker is hidden, so the container highlight
            // still follows choiceList.
            cbChoice.setSelected(selected)

            container.setSelected(selected)


            //当前播放的item
            val playingItem = data == this.selectedItem
            val ivPlay: ImageView = holder.ivPlay
            val playingAnimation: LottieAnimationView = holder.lottiePlaying
            // Both branches set visibility, animation and ivPlay state. Recycled holders keep
            // whatever the previous row left, so every bind must reset all three.
            if (playingItem) {
                playingAnimation.setVisibility(View.VISIBLE)
                playingAnimation.playAnimation()
                ivPlay.setSelected(true)
            } else {
                playingAnimation.setVisibility(View.GONE)
                playingAnimation.cancelAnimation()
                ivPlay.setSelected(false)
            }

            // A tap on the play area reports onPlayClick2. A tap elsewhere on the row reports
            // onItemClick2. Both pass the position and entry from this bind.
            holder.rlPlay.setOnClickListener {
                listener.onPlayClick2(position, data)
            }

            // 设置点击监听
            holder.itemView
                .setOnClickListener {
                    listener.onItemClick2(position, data)
                }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): MyViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_picker_file, null)

        val viewHolder = MyViewHolder(itemView)
        viewHolder.rlContainer = itemView.findViewById<RelativeLayout>(R.id.rl_container)
        viewHolder.rlPlay = itemView.findViewById<RelativeLayout>(R.id.rl_play)
        viewHolder.ivPlay = itemView.findViewById<ImageView>(R.id.iv_play)
        viewHolder.tvPath = itemView.findViewById<TextView>(R.id.tv_path)
        viewHolder.tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        viewHolder.tvInfo = itemView.findViewById<TextView>(R.id.tv_info)
        viewHolder.lottiePlaying =
            itemView.findViewById<LottieAnimationView>(R.id.lottie_playing)
        viewHolder.ivChoice = itemView.findViewById<ImageView>(R.id.iv_choice)


        return viewHolder
    }

    /**
     * Every lateinit field is assigned in onCreateViewHolder right after construction. Reading one
     * on a holder built any other way throws UninitializedPropertyAccessException.
     */
    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var rlContainer: RelativeLayout

        lateinit var rlPlay: RelativeLayout

        lateinit var ivPlay: ImageView

        lateinit var tvPath: TextView

        lateinit var tvTitle: TextView

        lateinit var tvInfo: TextView

        lateinit var lottiePlaying: LottieAnimationView

        lateinit var ivChoice: ImageView
    }

    /**
     * The adapter always passes a non-null entry to onPlayClick2, even though its parameter
     * accepts null.
     */
    interface OnItemClickListener {
        fun onItemClick2(position: Int, info: VideoInfo)

        /**
         * 点击播放按钮
         */
        fun onPlayClick2(position: Int, info: VideoInfo?)
    }

    companion object
}
