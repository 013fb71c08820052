/*
 * A no-op account card: createCardView returns null, and the show and hide hooks do nothing.
 */
package com.dream.era.global.api

import android.app.Activity
import android.view.ViewGroup
import com.dream.era.global.api.api.IAccountCardApi

class EmptyAccountCard : IAccountCardApi {
    override fun createCardView(context: Activity): ViewGroup? {
        return null
    }

    override fun onShow() {
    }

    override fun onHide() {
    }
}
