package com.garlerix.screen.record.feature.guidenew

import android.app.Activity
import android.text.TextUtils
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.GlobalSDK
import com.garlerix.screen.record.ui.dialog.GuideNewDialog
import com.garlerix.screen.record.utils.XBEventUtils
import org.json.JSONObject

/**
 * Shows the survey / new-app guide from remote config `guide_new_config`
 * (`{"title","tips","pkg_name"}`): once per package, and not when that app is installed.
 */
object GuideNewManager {
    private const val TAG = "GuideNewManager"
    private const val KEY_SHOWN_PKG = "key_guide_new_shown_pkg"

    /**
     * Returns whether the dialog was shown. No config, an empty package or a bad JSON shows nothing.
     */
    @JvmStatic
    fun tryShowGuideNewDialog(activity: Activity?): Boolean {
        if (activity == null || activity.isFinishing) {
            return false
        }
        val configStr = GlobalSDK.getConfig("guide_new_config")
        if (TextUtils.isEmpty(configStr)) {
            return false
        }
        try {
            val json = JSONObject(configStr)
            val pkgName = json.optString("pkg_name")
            if (TextUtils.isEmpty(pkgName) || pkgName == SharePrefHelper.getInstance().getString(KEY_SHOWN_PKG, "")
                || activity.packageManager.getLaunchIntentForPackage(pkgName) != null) {
                return false
            }
            GuideNewDialog(activity, json.optString("title"), json.optString("tips"), pkgName).show()
            SharePrefHelper.getInstance().putString(KEY_SHOWN_PKG, pkgName)
            XBEventUtils.logGuideNewEvent(pkgName, "show", activity.javaClass.simpleName)
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "tryShowGuideNewDialog() " + e.localizedMessage)
            return false
        }
    }
}
