package com.garlerix.screen.record.utils

import android.net.Uri
import android.text.TextUtils
import com.dream.era.common.utils.Logger

object UrlUtils {

    /**
     * Adds each param to the url's query, after the parameters it already has. An empty url or no
     * params gives the url unchanged, and so does a url that cannot be parsed.
     */
    @JvmStatic
    fun appendParams(url: String?, params: Map<String, String>?): String? {
        if (TextUtils.isEmpty(url) || params.isNullOrEmpty()) {
            return url
        }
        return try {
            val builder = Uri.parse(url).buildUpon()
            for ((key, value) in params) {
                builder.appendQueryParameter(key, value)
            }
            builder.build().toString()
        } catch (e: Throwable) {
            Logger.e("UrlUtils", "appendParams() ${e.localizedMessage}")
            url
        }
    }
}
