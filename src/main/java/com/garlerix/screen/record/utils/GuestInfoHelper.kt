package com.garlerix.screen.record.utils

import com.dream.era.common.SharePrefHelper

/**
 * The guest identity shown to the feedback page when nobody is logged in. WebViewActivity makes
 * it up once and saves it; here it is read back from those preferences.
 */
object GuestInfoHelper {
    @JvmStatic
    var guestOpenId: String? = SharePrefHelper.getInstance().getString("guest_open_id", "")

    @JvmStatic
    var guestNickname: String? = SharePrefHelper.getInstance().getString("guest_nickname", "")

    @JvmStatic
    var guestAvatar: String? = SharePrefHelper.getInstance().getString("guest_avatar_url", "")
}
