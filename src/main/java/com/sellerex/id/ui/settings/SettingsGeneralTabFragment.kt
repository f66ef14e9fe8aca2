/*
 * Builds the general settings tab and the MainActivity helpers that create a dialog, show it
 * through showPopupDialog and return it so that callers can attach dismiss handling. onViewCreated
 * wires each button to an analytics event and then to a dialog, a pushed back-stack entry or an
 * external link. While the fragment is resumed, profileListener is subscribed to profile updates
 * and refreshes the tag, the nickname and the account protection row. The two switches send
 * profile changes through SwitchMapper with DEBOUNCE_DELAY. On failure, each switch shows the
 * error and is set back from the last profile received from the server.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.changeemail.ChangeEmailContactPlayerSupportDialogFragment
import com.sellerex.id.ui.changeemail.ChangeEmailDialogFragment
import com.sellerex.id.ui.enableaccountprotection.ChangeAccountProtectionDialogFragment

import java.net.MalformedURLException
import java.net.URL
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.ViewPagerPageFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateAccountProtectionFlowFragment
import com.sellerex.id.ui.enableaccountprotection.AccountProtectionDecision
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.Switch
import kotlinx.android.synthetic.main.fragment_settings_general_page.view.*

fun MainActivity.showLogoutDialogPopup() {
    // The dialog texts are localization keys. In this code the confirm listener only records an
    // analytics event, with endSession set.
    val popup = LogoutConfirmDialogFragment.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    )

    popup.onConfirmListener = {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Confirm logout", endSession = true)
    }

    showPopupDialog(popup)
}

/**
 * The popup is shown before it is returned, so the caller attaches its dismiss listener to a
 * dialog that is already on screen.
 */
internal fun MainActivity.showEditNicknameDialogPopup(currentNickname: String?): EditNicknameDialogFragment {
    val popup = EditNicknameDialogFragment.newInstance(currentNickname)

    showPopupDialog(popup)

    return popup
}

/**
 * Returned so that the caller can set onDismissListener and read the entered addresses.
 */
fun MainActivity.showChangeEmailDialogPopup(currentEmail: String): ChangeEmailDialogFragment {
    val popup = ChangeEmailDialogFragment.newInstance(currentEmail)

    showPopupDialog(popup)

    return popup
}

internal fun MainActivity.showChangeAccountProtectionDialogPopup(): ChangeAccountProtectionDialogFragment {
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
 * The result is false only when the java.net.URL constructor throws MalformedURLException, for
 * example for "help/page", which has no protocol. Any string the constructor accepts counts as a
 * URL.
 */
private fun String.isUrl(): Boolean {
    val url: URL?
    try {
        url = URL(this)
    } catch (e: MalformedURLException) {
        // this is not an URL
        return false
    }

    return url != null
}

internal class SettingsGeneralTabFragment : ViewPagerPageFragment() {

    companion object {
        /**
         * Both switch mappers receive this value as the delay for delayedNext.
         */
        private const val DEBOUNCE_DELAY = 500L
    }

    /**
     * The trailing lambda handles failures. It shows the error, then sets the switch from
     * profileFromServer: checked means !forcedOfflineStatus, and it is unchecked when no server
     * profile exists.
     */
    private val setAppearOnlineSwitchMapper = SwitchMapper<IdSetProfileResponse>({ }) {
        mainActivity?.showErrorMessagePopup(it)

        // Revert the switch to the last known server state
        val appearOnline = with(SupercellId.sharedServices.profile.state?.profileFromServer) {
            if (this != null) {
                !forcedOfflineStatus
            } else {
                false
            }
        }
        view?.onlineStatusSwitch?.isChecked = appearOnline
    }

    /**
     * Same failure handling as the online switch. A profile with blockIncomingFriendRequests true,
     * or no server profile, leaves the switch unchecked.
     */
    private val setReceiveFriendRequestsSwitchMapper = SwitchMapper<IdSetProfileResponse>({ }) {
        mainActivity?.showErrorMessagePopup(it)

        // Revert the switch to the last known server state
        val receiveFriendRequests = with(SupercellId.sharedServices.profile.state?.profileFromServer) {
            if (this != null) {
                !blockIncomingFriendRequests
            } else {
                false
            }
        }
        view?.receiveFriendRequestsSwitch?.isChecked = receiveFriendRequests
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_general_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Combines the version string with the configuration's suffix, separated by spaces.
        requireView().versionLabel.text = "Version ${SupercellId.versionString} ${SupercellId.sharedServices.configuration.versionSuffix}"

        requireView().contact_detail_label.text = SupercellId.sharedServices.email

        requireView().switchAccountButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Switch account")

            mainActivity?.push(ProfileSelectorFragment.BackStackEntry(true, true))
        }

        requireView().logOutButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Log out")

            mainActivity?.showLogoutDialogPopup()
        }

        // The dialog opens only when a profile is loaded and allows nickname changes. Otherwise,
        // including before any profile exists, the "cannot_change_nickname" error is shown. Only a
        // positive decision with a non-null nickname sends setProfile, and a failure is shown on
        // the activity through failUiWith. Every other decision does nothing.
        requireView().change_name_button.setOnClickListener {
            val profile = SupercellId.sharedServices.profile.state?.profile
            if (profile != null && profile.allowNicknameChange) {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change name")

                mainActivity?.showEditNicknameDialogPopup(profile.name)?.setOnDismissListener { _, decision, nickname ->
                    when (decision) {
                        Decision.POSITIVE -> {
                            if (nickname != null) {
                                SupercellId.sharedServices.analytics.trackEvent("Edit nickname dialog", "click", "Continue")

                                SupercellId.sharedServices.profile.setProfile(nickname).failUiWith(mainActivity) { activity, exception ->
                                    activity?.showErrorMessagePopup(exception)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            } else {
                mainActivity?.showErrorMessagePopup("cannot_change_nickname")
            }
        }

        // Visibility is read from remote configuration once, when the view is created.
        requireView().change_email_button.visibility = if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.EMAIL_CHANGE)) View.VISIBLE else View.GONE
        requireView().change_email_button.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Change email")

            // The analytics event is tracked before this check, so a click with no email is still
            // counted and then does nothing more.
            val oldEmail = SupercellId.sharedServices.email ?: return@setOnClickListener
            // Every dismissal other than a positive decision with a new address, including a plain
            // cancel, opens the contact-support dialog instead.
            mainActivity?.showChangeEmailDialogPopup(oldEmail)?.onDismissListener = { _, decision, currentEmail, newEmail ->
                if (decision == Decision.POSITIVE && newEmail != null) {
                    val details = IdChangeEmailDetails(currentEmail, newEmail)
                    // The pending change is stored before the flow screen is pushed with the same
                    // details.
                    SupercellId.setPendingEmailChange(details)
                    mainActivity?.push(ChangeEmailFlowFragment.BackStackEntry(details))
                } else {
                    mainActivity?.showChangeEmailContactPlayerSupportDialogPopup()
                }
            }
        }

        requireView().account_recovery_button.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Enable account protection")

            // When protection is active and deactivation is enabled remotely, a choice dialog
            // leads to either the reset (enable) flow or the deactivate flow. Otherwise the click
            // goes straight to the enable flow. Without an email, nothing is pushed.
            val accountProtection = SupercellId.sharedServices.profile.state?.profile?.accountProtection
            if (accountProtection != null && SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.ACCOUNT_PROTECTION_DEACTIVATE_ENABLED)) {
                mainActivity?.showChangeAccountProtectionDialogPopup()?.setOnDismissListener { _, decision ->
                    when (decision) {
                        AccountProtectionDecision.RESET -> {
                            SupercellId.sharedServices.email?.let { email ->
                                mainActivity?.push(EnableAccountProtectionFlowFragment.BackStackEntry(IdEnableAccountProtectionDetails(email)))
                            }
                        }
                        AccountProtectionDecision.DEACTIVATE -> {
                            SupercellId.sharedServices.email?.let { email ->
                                mainActivity?.push(DeactivateAccountProtectionFlowFragment.BackStackEntry(IdDeactivateAccountProtectionDetails(email)))
                            }
                        }
                        else -> {
                        }
                    }
                }
            } else {
                SupercellId.sharedServices.email?.let { email ->
                    mainActivity?.push(EnableAccountProtectionFlowFragment.BackStackEntry(IdEnableAccountProtectionDetails(email)))
                }
            }
        }

        requireView().infoButtonSupercellId.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Supercell ID?")

            mainActivity?.push(TutorialFragment.BackStackEntry(false))
        }

        requireView().infoButtonFaq.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "FAQ")

            mainActivity?.push(FaqFragment.BackStackEntry(true))
        }

        requireView().infoButtonTutorial.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Tutorial Video")

            // Opens a fixed external video link.
            mainActivity?.openUrl("https://youtu.be/VymLtGx_itc")
        }

        requireView().onlineStatusSwitch.setOnClickListener {
            // The switch has already toggled when the click fires, so isChecked is the new value
            // the user asked for.
            val appearOnline = requireView().onlineStatusSwitch.isChecked
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Appear online", if (appearOnline) 1 else 0)

            // The server field is the inverse: appearing online is sent as forcedOfflineStatus =
            // false.
            setAppearOnline(appearOnline)
        }

        requireView().receiveFriendRequestsSwitch.setOnClickListener {
            val receiveFriendRequests = requireView().receiveFriendRequestsSwitch.isChecked
            SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Receive friend requests", if (receiveFriendRequests) 1 else 0)

            setReceiveFriendRequests(receiveFriendRequests)
        }

        // Holds the click action or null. The self-help portal is preferred and also closes the
        // screen without animation. Otherwise a gameHelpLink that parses as a URL is used. With
        // neither, the button is hidden.
        val openHelpAndSupport = if (SupercellId.isSelfHelpPortalAvailable()) {
            {
                SupercellId.openSelfHelpPortal()

                // Dismiss SC iD
                mainActivity?.let { SupercellId.dismissWithoutAnimation(it) }
            }
        } else {
            val gameHelpLink = SupercellId.sharedServices.configuration.gameHelpLink
            if (gameHelpLink != null && gameHelpLink.isUrl()) {
                {
                    // The link is read again at click time with !!, so the click relies on it
                    // still being set.
                    mainActivity?.openUrl(SupercellId.sharedServices.configuration.gameHelpLink!!)
                }
            } else {
                null
            }
        }

        // setOnClickListener returns Unit, so the let result is non-null whenever an action
        // exists. run therefore executes only when openHelpAndSupport is null.
        openHelpAndSupport?.let {
            requireView().infoButtonHelp.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")

                openHelpAndSupport()
            }
        } ?: run {
            // Hide Help & Support
            requireView().infoSpacerHelp.visibility = View.GONE
            requireView().infoButtonHelp.visibility = View.GONE
        }

        requireView().infoButtonTermsOfService.setOnClickListener {
            // The URL is looked up from local assets on each click. If it is missing, the click
            // neither tracks an event nor opens anything.
            val tosUrl = SupercellId.sharedServices.localAssets.instantString("account_settings_info_tos_url")
            if (tosUrl != null) {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Terms of Service")

                mainActivity?.openUrl(tosUrl)
            }
        }

        requireView().infoButtonPrivacyPolicy.setOnClickListener {
            // Same pattern as terms of service: no URL means no event and no navigation.
            val ppUrl = SupercellId.sharedServices.localAssets.instantString("account_settings_info_pp_url")
            if (ppUrl != null) {
                SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Privacy Policy")

                mainActivity?.openUrl(ppUrl)
            }
        }
    }

    /**
     * The screen view is recorded when this tab is selected in the pager, not when the fragment
     * resumes.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Settings")
    }

    override fun onResume() {
        super.onResume()

        // The subscription is added here and removed in onPause, so profileListener only runs
        // while the fragment is resumed.
        SupercellId.sharedServices.profile.onNextUi(profileListener)

        // The switches are set straight from the current profile state. This state is profile,
        // whereas the failure handlers revert from profileFromServer.
        val profile = SupercellId.sharedServices.profile.state?.profile
        if (profile != null) {
            val appearOnline = !profile.forcedOfflineStatus
            val receiveFriendRequests = !profile.blockIncomingFriendRequests
            requireView().onlineStatusSwitch.isChecked = appearOnline
            requireView().receiveFriendRequestsSwitch.isChecked = receiveFriendRequests
        }
    }

    override fun onPause() {
        // Unsubscribes before super.onPause so that no update reaches the view while the fragment
        // is pausing.
        SupercellId.sharedServices.profile.unsubscribeOnNext(profileListener)

        super.onPause()
    }

    /**
     * Ignores null data and any call made after the view is gone. The tag shows the scid converted
     * by HashTagCodeGenerator.toCode, otherwise the app account name, and is empty when both are
     * missing.
     */
    private val profileListener = { data: ProfileData? ->
        if (view != null && data != null) {
            requireView().tag_text_view.text = (data.profile.account.scid?.let(HashTagCodeGenerator::toCode) ?: data.profile.account.appAccount?.account)
            requireView().nickname_text_view.text = data.profile.name

            // The button is only greyed out when nickname changes are disallowed. It stays
            // clickable and then shows the error from the click handler.
            requireView().change_name_button.setTextColor(ContextCompat.getColor(
                requireView().change_name_button.context,
                if (data.profile.allowNicknameChange) {
                    R.color.text_blue
                } else {
                    R.color.gray80
                }
            ))

            val accountProtection = data.profile.accountProtection
            // The row is shown only to players who are not young players and only when the remote
            // flag is on. The enabled label fills "codes" with the remaining count and "phone
            // number" with the recovery number, or "-" when there is none.
            if (!SupercellId.sharedServices.configuration.isYoungPlayer && SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_ACCOUNT_PROTECTION)) {
                if (accountProtection != null) {
                    requireView().account_recovery_icon.setSrcKey("account_protection_icon_enabled.png")
                    requireView().account_recovery_label.setTextKey("account_settings_account_protection_enabled", mapOf(
                        "codes" to accountProtection.remainingCodes.toString(),
                        "phone number" to (accountProtection.recoveryPhoneNumber ?: "-")
                    ))
                    requireView().account_recovery_button.setTextKey("account_settings_account_protection_btn_reset")
                } else {
                    requireView().account_recovery_icon.setSrcKey("account_protection_icon_disabled.png")
                    requireView().account_recovery_label.setTextKey("account_settings_account_protection_disabled")
                    requireView().account_recovery_button.setTextKey("account_settings_account_protection_btn_activate")
                }
                requireView().accountRecoveryView.visibility = View.VISIBLE
            } else {
                requireView().accountRecoveryView.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing once the view is gone. Otherwise it hands delayedNext a block that builds the
     * request, so the request is created only when the mapper runs it.
     */
    private fun setAppearOnline(appearOnline: Boolean) {
        if (view != null) {
            setAppearOnlineSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
                SupercellId.sharedServices.profile.setProfile(forcedOfflineStatus = !appearOnline)
            }
        }
    }

    private fun setReceiveFriendRequests(receiveFriendRequests: Boolean) {
        if (view != null) {
            setReceiveFriendRequestsSwitchMapper.delayedNext(DEBOUNCE_DELAY) {
                // Receiving requests is sent as the inverse flag: true becomes
                // blockIncomingFriendRequests = false.
                SupercellId.sharedServices.profile.setProfile(blockIncomingFriendRequests = !receiveFriendRequests)
            }
        }
    }
}
