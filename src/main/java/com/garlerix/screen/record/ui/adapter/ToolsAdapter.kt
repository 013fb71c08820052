/*
 * Binds ToolsBean rows into a RecyclerView. The first four positions use item_tools_light with a
 * numbered background, and later positions use item_tools with a white background. Each row shows
 * the title, up to three tips split from the bean's tips string, and a red dot only when the title
 * equals the asr_realtime or asr_file string. Taps go through StorageAdapterClickListener with the
 * adapter, the bean, the position and the value 7.
 */
package com.garlerix.screen.record.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R
import storage.StorageAdapterClickListener

class ToolsAdapter(activity: Activity?, private val list: ArrayList<ToolsBean>, val listener: OnItemClickListener) : RecyclerView.Adapter<ToolsAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // Positions 0 to 3 get type 101 and every later position gets type 100, which matches the
        // four numbered backgrounds chosen in onBindViewHolder.
        return if (position <= 3) 101 else 100
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (list.size <= position) {
            return
        }
        val bean: ToolsBean = list[position]
        val title: String = bean.title
        holder.titleView.text = title
        val tips: String? = bean.tips
        // Tips are split on "*" and shown in order in holder.tipsView1, tipsView2 and tipsView3,
        // while the local names run the other way. "a*b" fills the first two and hides the third,
        // any part beyond the third is dropped, and null tips hide all three.
        val tipList: List<String>? = tips?.split("*")
        val tipsView1: TextView = holder.tipsView3
        val tipsView2: TextView = holder.tipsView2
        val tipsView3: TextView = holder.tipsView1
        if (tipList.isNullOrEmpty()) {
            tipsView3.visibility = View.GONE
            tipsView2.visibility = View.GONE
            tipsView1.visibility = View.GONE
        } else if (tipList.size >= 3) {
            tipsView3.visibility = View.VISIBLE
            tipsView3.text = tipList[0]

            tipsView2.visibility = View.VISIBLE
            tipsView2.text = tipList[1]

            tipsView1.visibility = View.VISIBLE
            tipsView1.text = tipList[2]
        } else {
            val size = tipList.size
            tipsView3.visibility = View.VISIBLE
            if (size >= 2) {
                tipsView3.text = tipList[0]
                tipsView2.visibility = View.VISIBLE
                tipsView2.text = tipList[1]
            } else {
                tipsView3.text = tipList[0]
                tipsView2.visibility = View.GONE
            }
            tipsView1.visibility = View.GONE
        }
        val layout: View = holder.rootLayout
        layout.background = when (position) {
            0 -> UIUtils.getDrawable(R.drawable.bg_tools_1)
            1 -> UIUtils.getDrawable(R.drawable.bg_tools_2)
            2 -> UIUtils.getDrawable(R.drawable.bg_tools_3)
            3 -> UIUtils.getDrawable(R.drawable.bg_tools_4)
            else -> UIUtils.getDrawable(R.drawable.bg_white_15)
        }
        // A new listener is built on each bind, replacing the one left from an earlier binding of
        // the recycled view.
        layout.setOnClickListener(StorageAdapterClickListener(this, bean, position, 7))
        val recordingText: String = UIUtils.getString(R.string.asr_realtime)
        val convertText: String = bean.title
        val isContain: Boolean = recordingText == convertText
        val redDotView: View = holder.redDot
        // The red dot depends on the title exactly matching a localized string, not on bean.type.
        if (isContain || UIUtils.getString(R.string.asr_file) == convertText) {
            redDotView.visibility = View.VISIBLE
        } else {
            redDotView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return if (viewType == 101) {
            val lightView: View = inflater.inflate(R.layout.item_tools_light, null)
            MyViewHolder(lightView)
        } else {
            val convertView: View = inflater.inflate(R.layout.item_tools, null)
            MyViewHolder(convertView)
        }
    }

    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Both view types share this holder, so item_tools_light and item_tools must each contain
         * all six ids for these non-null lookups to succeed.
         */
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.rl_container)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val tipsView1: TextView = itemView.findViewById(R.id.tv_tips1)
        val tipsView2: TextView = itemView.findViewById(R.id.tv_tips2)
        val tipsView3: TextView = itemView.findViewById(R.id.tv_tips3)
        val redDot: View = itemView.findViewById(R.id.v_red_dot)
    }

    interface OnItemClickListener {
        fun onItemClick(bean: ToolsBean, position: Int)
    }

    companion object {
        const val TAG: String = "ToolsAdapter"
    }
}
