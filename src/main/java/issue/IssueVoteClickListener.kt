/*
 * Reads the fold icon's selected flag as the row's current fold state and asks
 * IssueAdapter.updateFoldState to set the opposite state for this holder and its IssueBean.
 */
package issue

import android.view.View
import com.garlerix.screen.record.feature.issue.IssueAdapter
import com.garlerix.screen.record.feature.issue.IssueBean

class IssueVoteClickListener(
    private val adapter: IssueAdapter,
    private val holder: IssueAdapter.MyViewHolder,
    private val issueBean: IssueBean
) : View.OnClickListener {
    override fun onClick(v: View) {
        // toggles the fold state of the clicked issue
        IssueAdapter.updateFoldState(
            holder,
            !holder.ivFold.isSelected,
            issueBean
        )
    }

}
