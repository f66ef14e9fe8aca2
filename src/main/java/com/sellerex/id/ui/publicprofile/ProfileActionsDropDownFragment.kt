package com.sellerex.id.ui.publicprofile

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.QrCodeDialogFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.relayout
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Drop-down of profile actions, placed under the on-screen rect passed in its arguments; each row
 * shows only when the data it needs is present.
 */
open class ProfileActionsDropDownFragment : BaseDialogFragment() {
    override val fadeOutDuration: Long = 70
    protected val cancelOnClick: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_drop_down, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taps on the root view outside the buttons close the menu.
        if (cancelOnClick) {
            view.setOnClickListener {
                dismissWithAnimation()
            }
        }

        // Without a rect, an empty Rect at the screen origin is used, so the menu is placed
        // relative to the top-left corner.
        val rect = arguments?.getParcelable<Parcelable>(RECT) as? Rect ?: Rect()

        val account = arguments?.getParcelable<IdSocialAccount>(ACCOUNT)
        val scid = account?.scid
        val name = arguments?.getString(NAME)
        val imageUrl: String? = arguments?.getString(IMAGE_URL)
        val qrCodeUrl: String? = arguments?.getString(QR_CODE_URL)
        val universalLink: String? = arguments?.getString(UNIVERSAL_LINK)

        view.findViewById<TextView>(R.id.button_show_qr_code_title)?.let {
            // All row icons are drawn in a 25dp square at the start of the title.
            it.fetchCompoundDrawableStart("AccountIcon.png", Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt()))
        }

        view.findViewById<TextView>(R.id.button_share_link_title)?.let {
            it.fetchCompoundDrawableStart("ui_icon_share.png", Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt()))
        }

        view.findViewById<TextView>(R.id.button_report_name_title)?.let {
            it.fetchCompoundDrawableStart("ui_icon_report_name.png", Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt()))
        }

        view.findViewById<TextView>(R.id.button_report_image_title)?.let {
            it.fetchCompoundDrawableStart("ui_icon_report_image.png", Rect(0, 0, 25.dp.roundToInt(), 25.dp.roundToInt()))
        }

        // Both report actions need a scid plus the reported value; without either, the row is
        // hidden.
        val hideReportName = (scid == null || name == null)
        val hideReportImage = (scid == null || imageUrl == null)

        view.findViewById<View>(R.id.button_show_qr_code)?.let {
            it.visibility = if (qrCodeUrl == null) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.separator_1)?.let {
            // The first separator shows only when the QR row is visible and at least one row below
            // it is visible.
            it.visibility = if (qrCodeUrl == null || (universalLink == null && hideReportName && hideReportImage)) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.button_share_link)?.let {
            it.visibility = if (universalLink == null) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.separator_2)?.let {
            // The second separator shows only when the share row is visible and at least one
            // report row follows it.
            it.visibility = if (universalLink == null || (hideReportName && hideReportImage)) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.button_report_name)?.let {
            it.visibility = if (hideReportName) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.separator_3)?.let {
            // The third separator sits between the two report rows, so both must be visible.
            it.visibility = if (hideReportName || hideReportImage) View.GONE else View.VISIBLE
        }

        view.findViewById<View>(R.id.button_report_image)?.let {
            it.visibility = if (hideReportImage) View.GONE else View.VISIBLE
        }

        // Show QR:
        view.findViewById<View>(R.id.button_show_qr_code)?.let { clickTarget ->
            clickTarget.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Profile Actions Drop Down", "click", "Show QR Code")
                if (qrCodeUrl != null) {
                    (mainActivity?.showPopupDialog(QrCodeDialogFragment.newInstance(account, name, qrCodeUrl)))
                }
            }
        }

        // Share Link:
        view.findViewById<View>(R.id.button_share_link)?.let { clickTarget ->
            clickTarget.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Profile Actions Drop Down", "click", "Share Link")
                mainActivity?.let {
                    ShareCompat.IntentBuilder
                            .from(it)
                            .setType("text/plain")
                            .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_friend_profile_dropdown_share_link")
                                    ?: "")
                            .setText(universalLink)
                            .startChooser()
                }
                // The menu is dismissed once the share chooser has been started.
                dismissWithAnimation()
            }
        }

        // Report Name:
        view.findViewById<View>(R.id.button_report_name)?.let { clickTarget ->
            clickTarget.setOnClickListener {
                // The captured values are checked again here because they are nullable, even
                // though the row is hidden when either is null.
                if (scid != null && name != null) {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile - Profile Actions Drop Down", "click", "Report Name")
                    mainActivity?.let {
                        it.showPopupDialog(ConfirmDialogFragment.Builder("account_friend_profile_report_dialog_title", "account_friend_profile_report_dialog_ok", "account_friend_profile_report_dialog_cancel")
                                .titleReplacement("name" to name)
                                .destructive(true)
                                .build().apply {
                                    // The report is sent only when the user confirms; cancelling
                                    // sends nothing.
                                    setOnConfirmListener {
                                        SupercellId.sharedServices.socialApi.reportName(scid, name)
                                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Report Name Dialog", "click", "Report")
                                    }
                                })
                    }
                }
            }
        }

        // Report Image:
        view.findViewById<View>(R.id.button_report_image)?.let { clickTarget ->
            clickTarget.setOnClickListener {
                if (scid != null && imageUrl != null) {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile - Profile Actions Drop Down", "click", "Report Image")
                    mainActivity?.let {
                        it.showPopupDialog(ConfirmDialogFragment.Builder("account_friend_profile_report_image_dialog_title", "account_friend_profile_report_image_dialog_ok", "account_friend_profile_report_image_dialog_cancel")
                                .destructive(true)
                                .build().apply {
                                    setOnConfirmListener {
                                        SupercellId.sharedServices.socialApi.reportImage(scid, imageUrl)
                                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Report Image Dialog", "click", "Report")
                                    }
                                })
                    }
                }
            }
        }

        view.findViewById<FrameLayout>(R.id.dialogContainer).let {
            // Kept invisible until it is moved under the anchor, so it never flashes at its
            // laid-out position.
            it.alpha = 0f
            it.afterLaidOut {
                // The layout callback can fire after the fragment is detached, so positioning is
                // skipped then.
                if (!isAdded) {
                    return@afterLaidOut
                }

                (it.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

                // Relayout after the gravity change so frameOnScreen reflects the new position
                // before the offsets are computed.
                view.relayout()

                // The pivot is the top centre, so the spring grows the menu downward from the
                // anchor.
                it.pivotX = it.width * 0.5f
                it.pivotY = 0f

                // With the anchor centred at x=300 and the container at x=540, translationX is
                // -240, kept so the menu stays inside the window; translationY puts its top 15dp
                // below the anchor's bottom.
                it.translationX = (rect.exactCenterX() - it.frameOnScreen.exactCenterX())
                    .coerceIn(-it.left.toFloat(), (view.width - it.right).toFloat())
                it.translationY = rect.bottom.toFloat() - it.frameOnScreen.top.toFloat() + 15.dp

                // Starts at 0.7, matching the scale it shrinks back to on dismiss.
                it.scaleX = 0.7f
                it.scaleY = 0.7f

                SpringAnimation(it, SpringAnimation.SCALE_X, 1f).apply {
                    spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    spring.stiffness = 600f
                }.start()

                SpringAnimation(it, SpringAnimation.SCALE_Y, 1f).apply {
                    spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    spring.stiffness = 600f
                }.start()

                it.alpha = 1f
            }
        }
    }

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        view?.findViewById<FrameLayout>(R.id.dialogContainer)?.let {
            it.animate()?.apply {
                // Shrinks back to 0.7 over the same 70 ms fade-out the base dialog uses.
                duration = fadeOutDuration
                interpolator = bezierEaseOut
                scaleX(0.7f)
                scaleY(0.7f)
            }?.start()
        }
    }

    companion object {
        /**
         * The keys here must match the ones read in onViewCreated.
         */
        const val RECT = "rect"
        const val ACCOUNT = "account"
        const val NAME = "name"
        const val IMAGE_URL = "imageUrl"
        const val QR_CODE_URL = "qrCodeUrl"
        const val UNIVERSAL_LINK = "universalLink"

        @JvmStatic
        fun newInstance(rect: Rect, account: IdSocialAccount?, name: String?, imageURL: String?, qrCodeUrl: String?, universalLink: String?): ProfileActionsDropDownFragment {
            val fragment = ProfileActionsDropDownFragment()
            // A newly constructed fragment has no arguments, so a fresh Bundle is created.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putParcelable(RECT, rect)
            arguments.putParcelable(ACCOUNT, account)
            arguments.putString(NAME, name)
            arguments.putString(IMAGE_URL, imageURL)
            arguments.putString(QR_CODE_URL, qrCodeUrl)
            arguments.putString(UNIVERSAL_LINK, universalLink)
            fragment.arguments = arguments
            return fragment
        }
    }
}
