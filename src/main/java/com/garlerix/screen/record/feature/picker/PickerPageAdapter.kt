/*
 * Supplies one PickerFragment per entry of PickerDataUtils.getTypeList(toolsType), so the page
 * count and order follow that list. PickerFileActivity indexes the same list by tab position for
 * titles. Each page gets its type name and the shared multi-select flag.
 */
package com.garlerix.screen.record.feature.picker

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PickerPageAdapter(
    activity: FragmentActivity,
    private val multiSelect: Boolean,
    private val toolsType: String
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return PickerDataUtils.getTypeList(toolsType).size
    }

    override fun createFragment(position: Int): Fragment {
        val typeName = PickerDataUtils.getTypeList(toolsType)[position]
        val f = PickerFragment()
        // As arguments, so that a page the pager restores after recreation keeps them.
        f.arguments = Bundle().apply {
            putString("page_type", typeName)
            putBoolean("multi_select", multiSelect)
        }
        return f
    }
}
