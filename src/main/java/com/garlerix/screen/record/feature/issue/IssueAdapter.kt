/*
 * Binds IssueBean rows to a RecyclerView: header beans show only their title, and other beans show
 * a card with a subtitle and HTML tips. Each row's title area gets an IssueVoteClickListener.
 * updateFoldState applies the expanded or folded state to the holder views and stores it back on
 * the bean, so a rebind restores each bean's own state.
 */
package com.garlerix.screen.record.feature.issue

import android.app.Activity
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R
import issue.IssueVoteClickListener

class IssueAdapter(activity: Activity, val issueList: ArrayList<IssueBean>) :
    RecyclerView.Adapter<IssueAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        lateinit var tvName: TextView
        lateinit var rlTitle: RelativeLayout
        lateinit var tvTitle: TextView
        lateinit var tvTips: TextView
        lateinit var ivFold: ImageView
        lateinit var cvContainer: CardView
    }


    private val inflater = LayoutInflater.from(activity)
    override fun getItemCount(): Int {
        return issueList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated with a null parent, so the root layout attributes of item_issue are not
        // applied.
        val view = inflater.inflate(R.layout.item_issue, null)
        val myViewHolder = MyViewHolder(view)

        myViewHolder.tvName = view.findViewById(R.id.tv_name)
        myViewHolder.rlTitle = view.findViewById(R.id.rl_title)
        myViewHolder.tvTitle = view.findViewById(R.id.tv_title)
        myViewHolder.tvTips = view.findViewById(R.id.tv_tips)
        myViewHolder.ivFold = view.findViewById(R.id.iv_fold)
        myViewHolder.cvContainer = view.findViewById(R.id.cv_container)

        return myViewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Positions beyond the list are left unbound.
        if(issueList.size > position){
            val issueBean = issueList[position]
            //标题
            if(issueBean.isHeader){
                holder.tvName.visibility = View.VISIBLE
                holder.tvName.text = issueBean.title ?: ""
                holder.cvContainer.visibility = View.GONE
            }else{
                //二级目录
                holder.tvName.visibility = View.GONE
                // Cleared because holders are reused between header rows and child rows.
                holder.tvName.text = ""

                holder.cvContainer.visibility = View.VISIBLE
                //标题
                holder.tvTitle.text = issueBean.subTitle ?: ""
                //示例
                val data: Spanned = Html.fromHtml(issueBean.tips ?: "")
                holder.tvTips.text = data
                // Hidden first; updateFoldState below sets the final visibility.
                holder.tvTips.visibility = View.GONE
            }

            holder.rlTitle.setOnClickListener(IssueVoteClickListener(this, holder, issueBean))
            // The expanded flag is the negated fold flag; for example, a bean with isFolded false
            // shows its tips with a black title.
            updateFoldState(holder, !issueBean.isFolded, issueBean)
        }
    }


    companion object {

        fun updateFoldState(holder: MyViewHolder, isExpand: Boolean, issueBean: IssueBean) {
            val textColor: Int
            if (isExpand) {//2级标题展开
                holder.tvTips.visibility = View.VISIBLE
                textColor = R.color.black
            } else {
                holder.tvTips.visibility = View.GONE
                textColor = R.color.gray_555
            }
            holder.tvTitle.setTextColor(UIUtils.getColor(textColor))
            //折叠状态箭头处理
            holder.ivFold.isSelected = isExpand
            // Stored back so the next bind matches what is shown.
            issueBean.isFolded = !isExpand
        }

    }
}
