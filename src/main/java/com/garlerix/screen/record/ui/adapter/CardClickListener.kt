/*
 * Handles a click on a card of a CardViewAdapter by building an Intent for CustomParamsActivity
 * from the adapter's mContext and starting it.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Intent
import android.view.View
import com.garlerix.screen.record.ui.CustomParamsActivity

class CardClickListener(
    private val adapter: CardViewAdapter,
    private val action: Int,
) : View.OnClickListener {

    // every action currently opens the custom params screen
    override fun onClick(view: View?) {
        // The action code picks a branch, but all three branches run the same startActivity call,
        // so the value passed in has no effect on the result.
        when (action) {
            0 -> adapter.mContext.startActivity(Intent(adapter.mContext, CustomParamsActivity::class.java))
            1 -> adapter.mContext.startActivity(Intent(adapter.mContext, CustomParamsActivity::class.java))
            else -> adapter.mContext.startActivity(Intent(adapter.mContext, CustomParamsActivity::class.java))
        }
    }
}
