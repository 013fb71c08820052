/*
 * Shows a dialog for picking an audio sort key (name, date or duration) and one of two sort
 * orders. It starts from AudioSortHelper's current values. Taps on the option views call
 * applySortKey or applySortOrder through AudioSortButtonListener, and these update sortKey and
 * sortOrder and mark the views as selected. The OK and cancel texts use the same listener class,
 * so any reading of the chosen values happens there.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.AudioSortHelper
import com.garlerix.sound.record.R

class AudioSortDialog(
    context: Activity,
    val callback: ICallback?,
) : BaseDialog(context) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var sortByNameView: TextView? = null
    var sortByDateView: TextView? = null
    var sortByDurationView: TextView? = null
    var sortAzView: TextView? = null
    var sortZaView: TextView? = null
    /**
     * Both values are read from AudioSortHelper once, when the dialog is constructed. Later taps
     * change only these fields and the views.
     */
    var sortKey: String = AudioSortHelper.sortType
    var sortOrder: Int = AudioSortHelper.sortValue

    override fun getLayoutId(): Int = R.layout.dialog_audio_sort

    override fun bindViews() {
        // AudioSortButtonListener action codes in this dialog: 0 is cancel, 1 is OK, 2 to 4 are
        // the name, date and duration keys, and 5 and 6 are the two order options.
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(AudioSortButtonListener(this, 0))
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(AudioSortButtonListener(this, 1))

        sortByNameView = findViewById<TextView>(R.id.tv_sort_by_name)
        sortByDateView = findViewById<TextView>(R.id.tv_sort_by_date)
        sortByDurationView = findViewById<TextView>(R.id.tv_sort_by_duration)
        sortAzView = findViewById<TextView>(R.id.tv_sort_az)
        sortZaView = findViewById<TextView>(R.id.tv_sort_za)

        sortByNameView?.setOnClickListener(AudioSortButtonListener(this, 2))
        sortByDateView?.setOnClickListener(AudioSortButtonListener(this, 3))
        sortByDurationView?.setOnClickListener(AudioSortButtonListener(this, 4))
        sortAzView?.setOnClickListener(AudioSortButtonListener(this, 5))
        sortZaView?.setOnClickListener(AudioSortButtonListener(this, 6))

        // Runs after every view is looked up. Both methods touch the views only through safe
        // calls, so if they ran earlier they would set the fields and leave the views unchanged.
        applySortKey(sortKey)
        applySortOrder(sortOrder)
    }

    /**
     * Clears the selection on all three key views, then selects the one that matches and relabels
     * the two order views to suit it. For example, "audio_sort_by_date" selects the date view and
     * shows the sort_date_1 and sort_date_2 strings. An unknown key is still stored, but it leaves
     * no key selected and the order labels as they were.
     */
    fun applySortKey(key: String) {
        sortKey = key
        sortByNameView?.isSelected = false
        sortByDateView?.isSelected = false
        sortByDurationView?.isSelected = false

        when (key) {
            "audio_sort_by_name" -> {
                sortByNameView?.isSelected = true
                sortAzView?.text = UIUtils.getString(R.string.sort_a_z)
                sortZaView?.text = UIUtils.getString(R.string.sort_z_a)
            }

            "audio_sort_by_date" -> {
                sortByDateView?.isSelected = true
                sortAzView?.text = UIUtils.getString(R.string.sort_date_1)
                sortZaView?.text = UIUtils.getString(R.string.sort_date_2)
            }

            "audio_sort_by_duration" -> {
                sortByDurationView?.isSelected = true
                sortAzView?.text = UIUtils.getString(R.string.sort_duration_1)
                sortZaView?.text = UIUtils.getString(R.string.sort_duration_2)
            }
        }
    }

    /**
     * Order 0 selects the first order view and 1 selects the second. Any other value is still
     * stored but leaves both unselected.
     */
    fun applySortOrder(order: Int) {
        sortOrder = order
        sortAzView?.isSelected = false
        sortZaView?.isSelected = false

        when (order) {
            0 -> sortAzView?.isSelected = true
            1 -> sortZaView?.isSelected = true
        }
    }
}
