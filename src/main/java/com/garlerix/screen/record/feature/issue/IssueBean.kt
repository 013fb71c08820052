package com.garlerix.screen.record.feature.issue

/**
 * One row of the common-issue list: a section header (title) or a question (subTitle) with its
 * HTML answer (tips). Questions start folded.
 */
class IssueBean(
    val title: String?,
    val subTitle: String?,
    val tips: String?,
    val isHeader: Boolean = false
) {
    var isFolded: Boolean = true
}
