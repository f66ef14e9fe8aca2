/*
 * Callback contract for being told a BaseDialogFragment was dismissed.
 */
package com.sellerex.id.ui

interface DialogDismissListener {
    fun dialogDismissed(dialog: BaseDialogFragment)
}
