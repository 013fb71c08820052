/*
 * Handles clicks on the common-issue screen with one listener class, where the action code given
 * at construction picks the behaviour, so each button gets its own instance.
 */
package issue

import android.view.View
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.issue.CommonIssueActivity
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

// action 0 closes the page, any other value opens the feedback web page
class CommonIssueClickListener(
    private val activity: CommonIssueActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.finish()
            }

            else -> {
                // The URL and the page title are read from string resources through UIUtils when
                // the click happens, not when the listener is built.
                activity.startActivity(
                    WebViewActivity.buildIntent(
                        activity,
                        UIUtils.getString(R.string.url_feedback),
                        UIUtils.getString(R.string.feedback)
                    )
                )
            }
        }
    }

}
