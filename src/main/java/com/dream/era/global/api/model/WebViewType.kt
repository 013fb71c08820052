/*
 * Eight field-less constants; the feedback button passes TYPE_FEEDBACK to look up the URL it
 * opens.
 */
package com.dream.era.global.api.model

/**
 * 网页类型：宿主 App 通过 IAppConfig.getWebViewUrl 给出每种页面的地址
 */
enum class WebViewType {
    TYPE_FEEDBACK,
    TYPE_FEEDBACK_EMAIL,
    TYPE_PRIVACY_POLICY,
    TYPE_SERVICE_AGREEMENT,
    TYPE_CALL,
    TYPE_REPAIR_VIDEO,
    TYPE_COMMON_ISSUE,
    TYPE_FINGER
}
