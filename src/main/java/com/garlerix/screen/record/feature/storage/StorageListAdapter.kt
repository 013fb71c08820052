/*
 * Binds the dialog's list of StorageBean entries to RecyclerView rows, one row per bean. Each row
 * shows the name, path, formatted sizes and a checkbox that mirrors the bean's selected flag, and
 * passes taps to the item click listener.
 */
package com.garlerix.screen.record.feature.storage

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R

class StorageListAdapter(
    context: Context,
    storageBeanList: ArrayList<StorageBean>,
    itemClickListener: StorageItemClickListener,
) : RecyclerView.Adapter<StorageListAdapter.MyViewHolder>() {
    /**
     * This is the same list instance the dialog owns and refills, so the dialog's clear, addAll
     * and notifyDataSetChanged calls are what the adapter shows.
     */
    private val storageBeans: ArrayList<StorageBean> = storageBeanList
    internal val itemClickListener: IItemClickListener = itemClickListener
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getItemCount(): Int {
        return storageBeans.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.item_storage_list, null)
        val holder = MyViewHolder(view)
        holder.nameView = view.findViewById<TextView>(R.id.tv_name)
        holder.pathView = view.findViewById<TextView>(R.id.tv_path)
        holder.capacityView = view.findViewById<TextView>(R.id.tv_capacity)
        holder.checkBox = view.findViewById<ImageView>(R.id.iv_cb)
        return holder


    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // When the position is outside the current list, binding is skipped and the row keeps its
        // old contents.
        if (storageBeans.isEmpty() || storageBeans.size <= position) {
            return
        }
        val bean = storageBeans.get(position)
        //显示名称
        holder.nameView.text = bean.name


        //显示路径
        var isPathEmpty = TextUtils.isEmpty(bean.path)

        // An empty or null path marks the disabled placeholder entry, and its path line is hidden
        // instead of shown blank.
        if (isPathEmpty) {
            holder.pathView.text = ""

        } else {
            // The shown path is the storage root with AudioFileUtil.WAV_DIR appended as-is.
            holder.pathView.text = bean.path + AudioFileUtil.WAV_DIR
        }
        holder.pathView.visibility = if (isPathEmpty) View.GONE else View.VISIBLE



        //显示容量
        var sizeText = bean.sizeText
        holder.capacityView.text = sizeText


        //显示当前存储路径
        holder.checkBox.isSelected = bean.selected

        //点击监听
        holder.itemView.setOnClickListener {
            // Passes the bean bound at this position; a recycled view gets a new listener on its
            // next bind.
            itemClickListener.onItemClick(bean)
        }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var nameView: TextView
        lateinit var pathView: TextView
        lateinit var capacityView: TextView
        lateinit var checkBox: ImageView
    }

}
