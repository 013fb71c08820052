/*
 * Adapts the app to the IAppConfig contract by forwarding each override to an app singleton or
 * utility: RecordCountManager, ADCodeUtils, UMVipSettingsManager, UIUtils and SystemShareUtils.
 * The class holds no state of its own, so calls can come in any order. Several overrides return
 * values from these helpers rather than what the interface names suggest, for example VIP duration
 * text or record counters, so callers get exactly what the helper yields.
 */
package com.garlerix.screen.record.global

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.config.IAppConfig
import com.dream.era.global.api.model.WebViewType
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.settings.UMVipSettingsManager
import com.garlerix.screen.record.utils.AppLogUtils
import com.garlerix.screen.record.utils.SystemShareUtils
import com.garlerix.sound.record.R
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class GlobalAppConfig : IAppConfig {

    /**
     * Passes the event key and params unchanged to AppLogUtils.onEvent; nulls are forwarded as
     * they are.
     */
    override fun reportEvent(eventKey: String?, params: HashMap<out Any?, out Any?>?) {
        AppLogUtils.onEvent(eventKey, params)
    }

    override fun getLogoDrawable(): Drawable {
        return UIUtils.getDrawable(R.drawable.ic_launcher)
    }

    /**
     * Returns the vip_asr_duration_str field of the VIP settings JSON, not an identifier, and
     * falls back to the default literal when there is no usable value.
     */
    override fun getUserId(): String {
        val config = UMVipSettingsManager.getInstance().getConfig()
        // Parsing is attempted only when logAndCheckEmpty does not report the config as empty.
        val isEmpty = RecordHelper2.logAndCheckEmpty(
            "getVipAsrDuration() called; config : ", config, "UMVipSettingsManager", config
        )
        // default duration when no config is set or it cannot be parsed
        var duration = "1\u5c0f\u65f6"
        if (!isEmpty) {
            try {
                // optString covers a missing key by returning the default. Malformed JSON throws
                // JSONException, which is logged below, and duration keeps its initial default.
                duration = JSONObject(config).optString("vip_asr_duration_str", "1\u5c0f\u65f6")
            } catch (e: JSONException) {
                Logger.e("UMVipSettingsManager", e.localizedMessage, e)
            }
        }
        return duration
    }

    override fun getAppId(): Int {
        // The returned int is RecordCountManager's mCountDays counter.
        return com.garlerix.screen.record.feature.RecordCountManager.getInstance().mCountDays
    }

    override fun getChannelId(): String {
        val recordCountManager =
            com.garlerix.screen.record.feature.RecordCountManager.getInstance()
        // Typed Any because the branch yields either the unlimited label String or the Int count,
        // and string concatenation below calls toString on either. A max of -1 means no limit, so
        // mLastCount 3 with max -1 gives "3/" plus the scr_unlimited text, while max 10 gives
        // "3/10".
        val maxCount: Any = if (recordCountManager.getMaxCount() == -1) {
            UIUtils.getString(R.string.scr_unlimited)
        } else {
            recordCountManager.getMaxCount()
        }
        return recordCountManager.mLastCount.toString() + "/" + maxCount
    }

    override fun getAppName(): String {
        return com.garlerix.screen.record.ad.ADCodeUtils.getAdCodeApi().getAppName()
    }

    override fun getAppVersionCode(): Int {
        // The returned int is RecordCountManager's mAllCount counter.
        return com.garlerix.screen.record.feature.RecordCountManager.getInstance().mAllCount
    }

    /**
     * True when SystemShareUtils reports the package as installed.
     */
    override fun isWhitelisted(packageName: String?): Boolean {
        return SystemShareUtils.isAppInstalled(packageName)
    }

    /**
     * The url!! assertion throws NullPointerException for a null url before any intent is built.
     */
    override fun openWebPage(activity: Activity, url: String?, title: String) {
        val intent = com.garlerix.screen.record.webview.WebViewActivity.buildIntent(
            activity, url!!, title
        )
        activity.startActivity(intent)
    }

    override fun isDebugMode(): Boolean {
        // Reflects RecordCountManager.isForceVip2() rather than a build flag.
        return com.garlerix.screen.record.feature.RecordCountManager.getInstance().isForceVip2()
    }

    /**
     * Maps each WebViewType to a string resource. TYPE_FEEDBACK_EMAIL resolves the feedback_email
     * resource rather than a url_ one.
     */
    override fun getWebViewUrl(type: WebViewType): String {
        when (type) {
            WebViewType.TYPE_FEEDBACK ->
                return UIUtils.getString(R.string.url_feedback)
            WebViewType.TYPE_PRIVACY_POLICY ->
                return UIUtils.getString(R.string.url_privacy_policy)
            WebViewType.TYPE_SERVICE_AGREEMENT ->
                return UIUtils.getString(R.string.url_service_agreement)
            WebViewType.TYPE_CALL ->
                return UIUtils.getString(R.string.url_53_call)
            WebViewType.TYPE_REPAIR_VIDEO ->
                return UIUtils.getString(R.string.url_repair_video)
            WebViewType.TYPE_COMMON_ISSUE ->
                return UIUtils.getString(R.string.url_common_issue)
            WebViewType.TYPE_FINGER ->
                return UIUtils.getString(R.string.url_finger)
            WebViewType.TYPE_FEEDBACK_EMAIL ->
                return UIUtils.getString(R.string.feedback_email)
        }
        // Reached only when the type matches none of the branches above.
        return ""
    }

    override fun initSdk(context: Context?) {
        // Starts the main activity with the given context and a null second argument.
        com.garlerix.screen.record.utils.ScrUtils.startMainActivity(context, null)
    }

    override fun getAdType(): String {
        // Converts the ad API's type value to its String form with toString.
        return com.garlerix.screen.record.ad.ADCodeUtils.getAdCodeApi().getAdType().toString()
    }

    override fun copyToClipboard(text: String?) {
        SystemShareUtils.copyToClipboard(text)
    }

}
