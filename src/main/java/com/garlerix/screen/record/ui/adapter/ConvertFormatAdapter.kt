/*
 * Lists audio formats in a RecyclerView as tappable labels that show each format's extension, and
 * marks the label of selectedFormat as selected. formats must be non-null, because getItemCount
 * and onBindViewHolder both dereference it with !!. Taps are routed through
 * StorageAdapterClickListener with the adapter, the format, the position and the value 6.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.sound.record.R
import storage.StorageAdapterClickListener

class ConvertFormatAdapter(mContext: Context, private val formats: List<AudioFormat?>?, var selectedFormat: AudioFormat?) : RecyclerView.Adapter<ConvertFormatAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int = formats!!.size

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val formats: List<AudioFormat?> = this.formats!!
        if (formats.isEmpty() || formats.size <= i) {
            return
        }
        val format: AudioFormat? = formats.get(i)
        if (null != format) {
            val extension: String = format.getExtension(true)
            val viewHolder: MyViewHolder = holder
            viewHolder.label.text = extension
            // Selection is checked by reference identity, so only the very selectedFormat instance
            // is highlighted. After selectedFormat changes, rows show it only once they are bound
            // again.
            viewHolder.label.isSelected = format === selectedFormat
            viewHolder.label.setOnClickListener(StorageAdapterClickListener(this, format, i, 6))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        val convertView: View = inflater.inflate(R.layout.item_convert_format, null)
        val holder: MyViewHolder = MyViewHolder(convertView)
        // The label is assigned here, before any binding, and the lateinit field in MyViewHolder
        // relies on that.
        holder.label = convertView.findViewById(R.id.tv_format) as TextView
        return holder
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var label: TextView
    }

    interface OnItemClickListener {
        fun onFormatSelected(format: AudioFormat)
    }

    companion object {
        const val TAG: String = "ConvertFormatAdapter"
    }
}
