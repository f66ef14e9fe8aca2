/*
 * Confirmation dialog for logging out: a tap on OK notifies the optional listener, logs out, and
 * then closes both the dialog and SupercellId. newInstance packs the four text keys into the
 * fragment's arguments.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

class LogoutConfirmDialogFragment : BaseConfirmDialogFragment() {
    var onConfirmListener: ((LogoutConfirmDialogFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            setOnClickListener {
                // Disabling the button first stops repeated taps from running the logout sequence
                // twice while the dismiss animation plays.
                this.isEnabled = false
                onConfirmListener?.invoke(this@LogoutConfirmDialogFragment)
                SupercellId.logout()
                dismissWithAnimation()
                SupercellId.dismiss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(titleKey: String, textKey: String, okButtonKey: String, cancelButtonKey: String) = LogoutConfirmDialogFragment().apply {
            // Reuses any existing arguments bundle, but a freshly constructed fragment has none,
            // so a new Bundle is the usual case.
            val dialogArgs = arguments ?: Bundle()
            dialogArgs.putString("titleKey", titleKey)
            dialogArgs.putString("textKey", textKey)
            dialogArgs.putString("okButtonKey", okButtonKey)
            dialogArgs.putString("cancelButtonKey", cancelButtonKey)
            arguments = dialogArgs
        }
    }
}
