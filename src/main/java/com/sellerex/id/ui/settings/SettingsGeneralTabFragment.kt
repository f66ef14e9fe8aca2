package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.changeemail.ChangeEmailContactPlayerSupportDialogFragment
import com.sellerex.id.ui.changeemail.ChangeEmailDialogFragment
import com.sellerex.id.ui.enableaccountprotection.ChangeAccountProtectionDialogFragment

import java.net.MalformedURLException
import java.net.URL

/**
 * The strings are text keys. The confirm listener only records analytics.
 */
fun MainActivity.showLogoutDialogPopup() {
    val popup = LogoutConfirmDialogFragment.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    )

    popup.setOnConfirmListener {
        // The event is sent right away rather than queued with later events.
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Confirm logout", sendImmediately = true)
    }

    showPopupDialog(popup)
}

/**
 * Returns the dialog already shown, so callers can attach to it.
 */
fun MainActivity.showEditNicknameDialogPopup(currentNickname: String?): EditNicknameDialogFragment {
    val popup = EditNicknameDialogFragment.newInstance(currentNickname)

    showPopupDialog(popup)

    return popup
}

fun MainActivity.showChangeEmailDialogPopup(currentEmail: String): ChangeEmailDialogFragment {
    val popup = ChangeEmailDialogFragment.newInstance(currentEmail)

    showPopupDialog(popup)

    return popup
}

fun MainActivity.showChangeAccountProtectionDialogPopup(): ChangeAccountProtectionDialogFragment {
    val popup = ChangeAccountProtectionDialogFragment.newInstance()

    showPopupDialog(popup)

    return popup
}

fun MainActivity.showChangeEmailContactPlayerSupportDialogPopup(): ChangeEmailContactPlayerSupportDialogFragment {
    val popup = ChangeEmailContactPlayerSupportDialogFragment.newInstance()

    showPopupDialog(popup)

    return popup
}

/**
 * True only when java.net.URL accepts the string, which requires a known protocol, so a relative
 * path gives false.
 */
private fun String.isUrl(): Boolean {
    val url: URL?
    try {
        url = URL(this)
    } catch (e: MalformedURLException) {
        // this is not an URL
        return false
    }

    // After a successful parse url is never null, so this returns true whenever parsing succeeds.
    return url != null
}
