package com.garlerix.screen.record.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dream.era.common.utils.Logger

class PlayerMainReceiver : BroadcastReceiver() {

	companion object {
		@JvmStatic
		private val TAG = "PlayerMainReceiver"
	}

	override fun onReceive(context: Context?, intent: Intent?) {
		Logger.d(TAG, "onReceive() called;")
		// A null context or intent is ignored; everything else goes to
		// PlayerNotification.handleAction.
		if (context == null || intent == null) {
			return
		}
		PlayerNotification.handleAction(context, intent)
	}

}
