/*
 * Shows one title's issue list in a RecyclerView. newInstance creates the fragment and stores the
 * title in issueJson. initView then looks up the entries for that title through
 * IssueDataUtils.getIssuesByTitle and binds them with IssueAdapter in a vertical list. The title
 * must be set before initView runs.
 */
package com.garlerix.screen.record.feature.issue

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlerix.screen.record.ui.fragment.BaseFragment
import com.garlerix.sound.record.R

class IssueFragment() : BaseFragment() {
    private var issueJson: String? = null
    private var recyclerView: RecyclerView? = null
    private var issueList: ArrayList<IssueBean> = ArrayList<IssueBean>()

    override fun initData() {
    }

    constructor(type: Int) : this() {}

    override fun initView() {
        recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_list)
        // A fragment built without newInstance has no title, so the lookup receives an empty
        // string.
        issueList = IssueDataUtils.getIssuesByTitle(issueJson ?: "")
        val adapter = IssueAdapter(activity, issueList)
        recyclerView?.setAdapter(adapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(activity))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_issue
    }

    companion object {
        const val DEFAULT_TYPE: Int = 0

        /**
         * A page for one title: the title selects the sections getIssuesByTitle lists.
         */
        fun newInstance(type: Int, title: String): IssueFragment {
            val fragment = IssueFragment(type)
            fragment.issueJson = title
            return fragment
        }
    }
}
