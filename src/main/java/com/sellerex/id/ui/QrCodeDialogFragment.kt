/*
 * Shows a dialog with a title line and a QR image fetched from a URL, and springs the dialog
 * container into view. newInstance packs the account, name and URL into the arguments bundle, and
 * onViewCreated reads them back to build the title and start the image load. On show, the
 * container grows from 0.8 to full scale. dismissWithAnimation runs the base dismissal and shrinks
 * the container to 0.7 scale. Subclasses can turn off tap-to-dismiss through cancelOnClick.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.getDp
import com.sellerex.id.util.successUiWith
import kotlinx.android.synthetic.main.fragment_qr_code_dialog.view.*
import kotlin.math.roundToInt

open class QrCodeDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the root view gets this listener, so a tap anywhere on the view dismisses the
        // dialog.
        if (cancelOnClick)
            view.setOnClickListener { dismissWithAnimation() }

        val qrCodeUrl = arguments?.getString(QR_CODE_URL)
        val account = arguments?.getParcelable<IdSocialAccount>(ACCOUNT)
        val name = arguments?.getString(NAME)

        // The start icon is sized to 25 by 23 dp, rounded to whole pixels.
        requireView().qr_code_title?.fetchCompoundDrawableStart("AccountIcon.png", Rect(0, 0, 25.getDp().roundToInt(), 23.getDp().roundToInt()))
        // The title is the name if given, otherwise a code built from scid, otherwise the app
        // account name.
        requireView().qr_code_title?.text =
                name ?: account?.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account?.appAccount?.account
        // Black is used only when a name was passed; account-derived titles are gray.
        requireView().qr_code_title?.setTextColor(ContextCompat.getColor(view.context, name?.let { R.color.black }
                ?: R.color.gray40))
        // Without a URL no image is requested and the QR view keeps its layout content.
        qrCodeUrl?.also {
            NetworkUtil.getBitmap(qrCodeUrl)
                    ?.successUiWith(this) { _, it ->
                        requireView().qr_code_view?.setImageBitmap(it)
                    }
        }

        // This local shadows the view parameter; the animations act on dialogContainer, not on the
        // root that took the click listener.
        val view = requireView().dialogContainer
        view.scaleX = 0.8f
        view.scaleY = 0.8f
        // A damping ratio of 0.3 is below 1, so the scale overshoots 1 and settles after a few
        // oscillations.
        SpringAnimation(view, DynamicAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()
        SpringAnimation(view, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
        }.start()
    }

    /**
     * 70 ms is the length of the shrink run in dismissWithAnimation.
     */
    override val fadeOutDuration: Long = 70

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()
        val view = requireView().dialogContainer
        view?.animate()?.apply {
            duration = fadeOutDuration
            interpolator = bezierEaseOut
            scaleX(0.7f)
            scaleY(0.7f)
        }?.start()
    }

    /**
     * This is read in onViewCreated, so an override must not depend on state set after the view
     * exists.
     */
    protected open val cancelOnClick = true

    companion object {
        const val QR_CODE_URL = "qrCodeUrl"
        const val NAME = "name"
        const val ACCOUNT = "account"

        @JvmStatic
        fun newInstance(account: IdSocialAccount?, name: String?, qrCodeUrl: String): QrCodeDialogFragment {
            val f = QrCodeDialogFragment()
            // A new fragment has no arguments yet, so a fresh Bundle is used; account and name may
            // be stored as null.
            val args = f.arguments ?: Bundle()
            args.putParcelable(ACCOUNT, account)
            args.putString(NAME, name)
            args.putString(QR_CODE_URL, qrCodeUrl)
            f.arguments = args
            return f
        }
    }
}
