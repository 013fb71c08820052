/*
 * Handles clicks on the link-extraction screen: action 0 asks to confirm exit, and any other
 * action takes the first URL-like substring from the text field and hands it to VideoUrlParser
 * with a listener bound to the activity.
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.utils.VideoUrlParser
import com.garlerix.sound.record.R
import java.util.regex.Pattern

class LinkExtractionClickListener(
  val owner: LinkExtractionActivity,
  val action: Int
) : View.OnClickListener {

  override fun onClick(v: View) {
    val activity = owner
    when (action) {
      0 -> {
        ConfirmDialog(activity, UIUtils.getString(R.string.confirm_exit_title),
          UIUtils.getString(R.string.confirm_exit_tips),
          HandleExitCallback(activity)).show()
      }
      else -> {
        val editText = activity.linkEditText
        val text = editText?.text?.toString()
        // Null or empty text only shows a toast.
        if (text.isNullOrEmpty()) {
          XBToast.makeToast(activity, 0, UIUtils.getString(R.string.content_is_not_null))
            .show()
        } else {
          val regex = Pattern.compile("[a-zA-Z]+://[^\\s]*")
          val matcher = regex.matcher(text)
          // 正则表达式，识别内容中的链接
          if (matcher.find()) {
            VideoUrlParser.parse(matcher.group()!!,
              LinkExtractionParseListener(activity))
          }
        }
      }
    }
  }
}
