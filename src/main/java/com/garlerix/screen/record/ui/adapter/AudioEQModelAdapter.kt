/*
 * Lists equalizer presets in a RecyclerView, giving each a localized title and marking the row at
 * selectedIndex as selected. onCreateViewHolder looks up the container and title views once.
 * onBindViewHolder fills those views for each position and attaches a click listener that carries
 * the preset and its position. The highlight is set only during binding, so after selectedIndex
 * changes the affected rows must be rebound before the highlight moves.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.ui.AudioEQActivity
import com.garlerix.sound.record.R
import storage.StorageAdapterClickListener

class AudioEQModelAdapter(
    context: Context,
    var selectedIndex: Int,
    val models: ArrayList<AudioEQActivity.EQInfo>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<AudioEQModelAdapter.MyViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    companion object {}

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (models.size > position) {
            val info = models[position]

            // Matching uses the lowercased name, so "Pop" and "POP" both map to eq_pop. Hip hop
            // and heavy metal accept both the spaced and the hyphenated spelling. Any name not
            // listed falls back to settings_other_title.
            val modelName = when (info.name.lowercase()) {
                "normal" -> UIUtils.getString(R.string.eq_normal)
                "classical" -> UIUtils.getString(R.string.eq_classical)
                "pop" -> UIUtils.getString(R.string.eq_pop)
                "flat" -> UIUtils.getString(R.string.eq_flat)
                "folk" -> UIUtils.getString(R.string.eq_folk)
                "jazz" -> UIUtils.getString(R.string.eq_jazz)
                "rock" -> UIUtils.getString(R.string.eq_rock)
                "dance" -> UIUtils.getString(R.string.eq_dance)
                "heavy metal" -> UIUtils.getString(R.string.eq_heavy_metal)
                "hip hop" -> UIUtils.getString(R.string.eq_hip_hop)
                "hip-hop" -> UIUtils.getString(R.string.eq_hip_hop)
                "heavy-metal" -> UIUtils.getString(R.string.eq_heavy_metal)
                else -> UIUtils.getString(R.string.settings_other_title)
            }

            holder.titleText.text = modelName
            // Only the row whose position equals selectedIndex is selected, so an index outside
            // the list selects no row.
            holder.container.isSelected = selectedIndex == position
            // A new listener is built on each bind, holding tag 2 and the current preset and
            // position.
            holder.container.setOnClickListener(StorageAdapterClickListener(this, info, position, 2))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.item_audio_eq, null)
        val holder = MyViewHolder(view)

        holder.container = view.findViewById(R.id.rl_container)
        holder.titleText = view.findViewById(R.id.tv_title)

        return holder
    }

    /**
     * Both fields are lateinit and are set only in onCreateViewHolder, so binding a holder created
     * any other way throws.
     */
    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        lateinit var container: RelativeLayout
        lateinit var titleText: TextView
    }

    interface OnItemClickListener {
        fun onItemClick(data: AudioEQActivity.EQInfo, position: Int)
    }
}
