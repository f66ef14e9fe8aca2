/*
 * Gives dialog fragments a fade-in when shown and a fade-out before closing. onCreateDialog sends
 * the back key to dismissWithAnimation. onActivityCreated adjusts window flags and starts the
 * fade-in. onDismiss passes the fragment to the callback stored by setOnDismissListener.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Durations are in milliseconds, and subclasses may override them. By default the fade-in
     * (300) takes twice as long as the fade-out (150).
     */
    open val fadeInDuration = 300L
    open val fadeOutDuration = 150L

    private var onDismissListener: ((BaseDialogFragment) -> Unit)? = null

    fun setOnDismissListener(onDismissListener: ((BaseDialogFragment) -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdPopupDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireActivity(), theme) {
            // A back press fades the view out through dismissWithAnimation instead of closing the
            // dialog at once.
            override fun onBackPressed() {
                dismissWithAnimation()
            }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.apply {
            window?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }

                activity?.apply {
                    // Both flags are added only when isFullscreen() on the activity returns true.
                    // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach windows
                    // behind it.
                    if (isFullscreen()) {
                        addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        )
                    }
                }
            }
        }

        view?.apply {
            // Alpha is reset to 0 first, so the view starts invisible and reaches full opacity
            // after fadeInDuration.
            alpha = 0F

            animate()
                .setDuration(fadeInDuration)
                .setInterpolator(bezierEaseOut)
                .alpha(1F)
                .start()
        }
    }

    /**
     * With a view, dismissal waits for the fade-out to end, and any exception from
     * dismissAllowingStateLoss in that callback is caught and dropped. Without a view,
     * super.dismiss() closes at once.
     */
    open fun dismissWithAnimation() {
        view?.apply {
            animate()
                .setDuration(fadeOutDuration)
                .setInterpolator(bezierEaseOut)
                .alpha(0F)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        try {
                            dismissAllowingStateLoss()
                        } catch (e: Exception) {
                        }
                    }
                })
                .start()
        } ?: run {
            super.dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onDismissListener?.invoke(this)
    }
}
