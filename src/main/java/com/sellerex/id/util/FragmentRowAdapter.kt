package com.sellerex.id.util

import androidx.fragment.app.Fragment
import com.sellerex.id.ui.getMainActivity

/**
 * Row adapter owned by a fragment.
 *
 * [update] calculates a diff between the current and the new rows and dispatches it to this adapter.
 * Failures are shown as an error popup in the fragment's main activity.
 */
open class FragmentRowAdapter<F : Fragment>(
    val fragment: F,
    data: List<Row>
) : RowAdapter(data) {

    private val rowsUpdater = SwitchMapper(
        ::updateData,
        { getMainActivity(fragment)?.showErrorMessagePopup(it) })

    private fun updateData(diff: RowDiffUtilResult) {
        // The diff only applies if data is still the list it was computed from. A stale result is
        // dropped.
        if (data == diff.oldRows) {
            data = diff.newRows ?: emptyList()
            // data is assigned before dispatching, so item counts match the notifications.
            diff.result.dispatchUpdatesTo(this)
        }
    }

    /**
     * Updates rows
     */
    fun update(rows: List<Row>?) {
        // The current rows are captured as the base that updateData checks against.
        val old = data
        rowsUpdater.next(task(FragmentRowAdapterUpdateTask(old, rows)))
    }


}
