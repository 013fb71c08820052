/*
 * Supplies one IssueFragment per entry of IssueDataUtils.titles, passing the default type and the
 * title at that position.
 */
package com.garlerix.screen.record.feature.issue

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class CommonIssuePageAdapter(activity: FragmentActivity)
    : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return IssueDataUtils.titles.size
    }

    override fun createFragment(position: Int): Fragment {
        val type = IssueFragment.DEFAULT_TYPE
        // The position is always within titles because the item count is its size.
        val title = IssueDataUtils.titles[position]
        return IssueFragment.newInstance(type, title)
    }
}
