/*
 * Builds the help categories and their question and tip beans from string resources. titles holds
 * the "all" category first, then four topics, and is filled once on first use. getIssuesByTitle
 * matches the given title against the same resource strings. The "all" category recurses into each
 * topic, putting a title-only bean before that topic's items, and any other title, null included,
 * returns an empty list.
 */
package com.garlerix.screen.record.feature.issue

import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

/**
 * 常见问题数据
 */
object IssueDataUtils {

    /**
     * The order here is the tab order, since the page adapter indexes this list by position.
     */
    val titles: ArrayList<String> = ArrayList<String>()

    init {
        titles.add(UIUtils.getString(R.string.all))
        titles.add(UIUtils.getString(R.string.issue_audio))
        titles.add(UIUtils.getString(R.string.issue_save_share))
        titles.add(UIUtils.getString(R.string.issue_record))
        titles.add(UIUtils.getString(R.string.issue_privacy))
    }

    fun getIssuesByTitle(title: String?): ArrayList<IssueBean> {
        val list = ArrayList<IssueBean>()
        // Each branch value is loaded at call time and compared by equality in turn, so the first
        // match wins.
        when (title) {
            //全部
            UIUtils.getString(R.string.all) -> {
                val title1 = UIUtils.getString(R.string.issue_audio)
                // Each topic adds a title-only bean followed by its items, so the "all" list holds
                // 4 + 5 + 3 + 1 + 3 = 16 beans.
                list.add(IssueBean(title1, null, null, true))
                // The recursion stops after one level, because each topic title matches its own
                // branch.
                list.addAll(getIssuesByTitle(title1!!))

                val title2 = UIUtils.getString(R.string.issue_save_share)
                list.add(IssueBean(title2, null, null, true))
                list.addAll(getIssuesByTitle(title2!!))

                val title3 = UIUtils.getString(R.string.issue_record)
                list.add(IssueBean(title3, null, null, true))
                list.addAll(getIssuesByTitle(title3!!))

                val title4 = UIUtils.getString(R.string.issue_privacy)
                list.add(IssueBean(title4, null, null, true))
                list.addAll(getIssuesByTitle(title4!!))
            }

            //录音
            UIUtils.getString(R.string.issue_audio) -> {
                // Topic items pass null first, then a question string and its tip string.
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_audio_call_title),UIUtils.getString(R.string.issue_audio_call_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_audio_mute_title),UIUtils.getString(R.string.issue_audio_mute_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_audio_earphone_title),UIUtils.getString(R.string.issue_audio_earphone_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_audio_internal_title),UIUtils.getString(R.string.issue_audio_internal_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_audio_volume_title),UIUtils.getString(R.string.issue_audio_volume_tips)))
            }

            //保存与分享
            UIUtils.getString(R.string.issue_save_share) -> {
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_save_change_storage),UIUtils.getString(R.string.issue_save_change_storage_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_share_video_error),UIUtils.getString(R.string.issue_share_video_error_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_share_video_not_play),UIUtils.getString(R.string.issue_share_video_not_play_tips)))
            }

            //录屏
            UIUtils.getString(R.string.issue_record) -> {
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_record_float_miss),UIUtils.getString(R.string.issue_record_float_miss_tips)))
            }

            //隐私与安全
            UIUtils.getString(R.string.issue_privacy) -> {
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_privacy_security),UIUtils.getString(R.string.issue_privacy_security_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_privacy_permission),UIUtils.getString(R.string.issue_privacy_permission_tips)))
                list.add(IssueBean( null, UIUtils.getString(R.string.issue_privacy_projection_screen),UIUtils.getString(R.string.issue_privacy_projection_screen_tips)))
            }

            else -> {

            }
        }
        return list
    }
}
