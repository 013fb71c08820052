/*
 * Shows a list of CardModel names as rows with a radio image, marking the row at selectedIndex as
 * selected. Each row's click goes to a StorageAdapterClickListener built from the adapter, the
 * model, its position and 1.
 */
package com.garlerix.screen.record.recorder.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlerix.screen.record.ui.adapter.CardModel
import com.garlerix.sound.record.R
import storage.StorageAdapterClickListener

class SelectModelAdapter(
    context: Context, val cardModelList: List<CardModel>,
    val selectedIndex: Int, val callback: SelectModelDialogFloatView.IOptionDialogCallback?
) : RecyclerView.Adapter<SelectModelAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return cardModelList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position past the end of the list leaves the row unbound instead of throwing.
        if (cardModelList.size > position) {
            val cardModel = cardModelList[position]
            holder.nameText.text = cardModel.name
            // 回显选中
            val selected = position == selectedIndex
            holder.radioImage.isSelected = selected
            holder.itemView.setOnClickListener(StorageAdapterClickListener(this, cardModel, position, 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        val itemView = inflater.inflate(R.layout.item_select_model, null)
        val holder = MyViewHolder(itemView)
        holder.nameText = itemView.findViewById(R.id.tv_name)
        holder.radioImage = itemView.findViewById(R.id.iv_rb)
        return holder
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var nameText: TextView
        lateinit var radioImage: ImageView
    }
}
