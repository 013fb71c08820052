/*
 * Shows ToolsBean entries as icon-and-name tiles in a RecyclerView, inflated from item_tools2.
 * onCreateViewHolder looks up the holder's three views, which the lateinit fields depend on, and
 * onBindViewHolder fills them from the bean. Taps go through StorageAdapterClickListener with the
 * adapter, the bean, the position and the value 8.
 */
package com.garlerix.screen.record.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R
import storage.StorageAdapterClickListener

class ToolsAdapter2(activity: Activity?, private val list: ArrayList<ToolsBean>, val listener: OnItemClickListener) : RecyclerView.Adapter<ToolsAdapter2.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // Positions 0 to 3 report type 101 and later ones 100, though onCreateViewHolder inflates
        // the same layout for both.
        return if (position <= 3) 101 else 100
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position beyond the list leaves the holder untouched rather than throwing.
        if (list.size <= position) {
            return
        }
        val bean: ToolsBean = list[position]
        val title: String = bean.title
        holder.nameView.setText(title)
        // A drawableId of 0 or below falls back to ic_audio, so a bean without an icon still shows
        // one.
        holder.iconView.setImageDrawable(UIUtils.getDrawable(if (bean.drawableId <= 0) R.drawable.ic_audio else bean.drawableId))
        holder.rootLayout.setOnClickListener(StorageAdapterClickListener(this, bean, position, 8))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val convertView: View = inflater.inflate(R.layout.item_tools2, null)
        val holder: MyViewHolder = MyViewHolder(convertView)
        holder.rootLayout = convertView.findViewById(R.id.rl_container) as RelativeLayout
        holder.nameView = convertView.findViewById(R.id.tv_name) as TextView
        holder.iconView = convertView.findViewById(R.id.iv_icon) as ImageView
        return holder
    }

    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        lateinit var rootLayout: RelativeLayout
        lateinit var nameView: TextView
        lateinit var iconView: ImageView
    }

    interface OnItemClickListener {
        fun onItemClick(bean: ToolsBean, position: Int)
    }

    companion object {
        const val TAG: String = "ToolsAdapter2"
    }
}
