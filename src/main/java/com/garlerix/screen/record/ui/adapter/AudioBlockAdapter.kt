/*
 * Binds a list of AudioBlockBean entries into RecyclerView rows, numbering each row from 1 and
 * highlighting it when its bean equals selectedBean. onCreateViewHolder looks up each row's views
 * once and stores them in the holder. onBindViewHolder then sets their visibility, content and
 * click listeners for the given position. Edit buttons appear only when editable is true.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.view.AudioBlockLayout
import com.garlerix.sound.record.R

class AudioBlockAdapter(context: Context, val dataList: ArrayList<AudioBlockBean>, val listener: IOnItemListener, val editable: Boolean) : RecyclerView.Adapter<AudioBlockAdapter.MyViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Compared with data class equality in onBindViewHolder, so any bean whose four fields all
     * match the selected one is also drawn as selected; null highlights no row.
     */
    var selectedBean: AudioBlockBean? = null

    /**
     * Volume defaults to 0 and speed to 1.0f when only the info and total time are given.
     */
    data class AudioBlockBean(var audioInfo: VideoInfo, var totalTime: Long, var volumedB: Int = 0, var speed: Float = 1.0f)

    companion object {}

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position at or past the end of the list binds nothing, so the holder keeps whatever it
        // showed before.
        if (dataList.size > position) {
            val block = dataList[position]
            if (editable) {
                holder.btnPlus.visibility = View.VISIBLE
                // Only row 0 shows the left plus button. With editable false, both plus buttons
                // are hidden on every row.
                if (position == 0) {
                    holder.btnLeft.visibility = View.VISIBLE
                } else {
                    holder.btnLeft.visibility = View.GONE
                }
            } else {
                holder.btnPlus.visibility = View.GONE
                holder.btnLeft.visibility = View.GONE
            }

            holder.itemLayout.setAudioInfo(block.audioInfo)
            // Display numbers are one-based: position 0 shows 1, position 4 shows 5.
            holder.itemLayout.setNumber(position + 1)
            holder.itemLayout.setSelected(selectedBean == block)

            // Listeners are rebuilt on every bind with the current bean and position. The last
            // argument tags the source: 0 for the whole row, 1 for the close button.
            holder.itemView.setOnClickListener(AudioBlockClickListener(this, block, position, 0))
            holder.btnClose.setOnClickListener(AudioBlockClickListener(this, block, position, 1))

            // The same tagging applies to the index-only listeners: 0 for the left plus button, 1
            // for the plus button.
            holder.btnLeft.setOnClickListener(AudioBlockIndexClickListener(this, position, 0))
            holder.btnPlus.setOnClickListener(AudioBlockIndexClickListener(this, position, 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.item_audio_block, null)
        val holder = MyViewHolder(view)

        holder.btnClose = view.findViewById(R.id.iv_close)
        holder.btnLeft = view.findViewById(R.id.iv_plus_left)
        holder.btnPlus = view.findViewById(R.id.iv_plus)
        holder.itemLayout = view.findViewById(R.id.rl_audio_block)

        return holder
    }

    /**
     * These fields are lateinit and are set only in onCreateViewHolder; reading them from a holder
     * built any other way throws.
     */
    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        lateinit var btnClose: ImageView
        lateinit var btnLeft: ImageView
        lateinit var btnPlus: ImageView
        lateinit var itemLayout: AudioBlockLayout
    }

    interface IOnItemListener {
        fun onBlockSelected(data: AudioBlockBean, position: Int)

        fun onBlockDeleted(data: AudioBlockBean, position: Int)

        fun onPlusClicked(position: Int)
    }

}
