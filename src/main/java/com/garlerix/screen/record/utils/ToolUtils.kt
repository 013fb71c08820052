package com.garlerix.screen.record.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dream.era.common.utils.Logger

object ToolUtils {

    /**
     * Starts the activity, returning false instead of throwing when nothing can handle the
     * intent. Outside an activity the intent gets a new task.
     */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent): Boolean {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            Logger.e("ToolUtils", "startActivitySafely() ${e.localizedMessage}")
            false
        }
    }
}
