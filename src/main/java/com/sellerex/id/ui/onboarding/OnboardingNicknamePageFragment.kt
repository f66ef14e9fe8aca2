/*
 * Shows the onboarding page where the user picks a nickname, and sends it to the profile service.
 * Every text change re-validates the trimmed text into localNickname and nicknameValidationError.
 * The setters of nicknameValidationError and isSending both redraw the continue button, so the
 * button always reflects that pair. A tap on continue runs setNickname, which either shows an
 * error popup or sends the name and moves the flow on. When the tab is selected, the page fills
 * the field from initialName; if that load fails, the configured game account nickname is recorded
 * as one that must not be sent.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.hideKeyboard
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class OnboardingNicknamePageFragment : OnboardingFlowPageFragment(), DialogDismissListener {

    /**
     * Set only when the initial name fails to load; setNickname refuses a nickname equal to it.
     */
    private var invalidNickname: String? = null

    /**
     * True while a request is pending, which disables the button; it is cleared only in
     * dialogDismissed.
     */
    private var isSending: Boolean = false
        set(value) {
            field = value
            refreshContinueButton()
        }

    /**
     * Null means the current text is acceptable; a non-null value dims the button and is shown
     * when continue is tapped.
     */
    private var nicknameValidationError: ApiError? = null
        set(value) {
            field = value
            refreshContinueButton()
        }

    /**
     * Always holds the trimmed field text, as written by validateNickname.
     */
    private var localNickname: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_nickname_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration makes dialogDismissed reach this page; onDestroyView undoes it.
        mainActivity?.registerDialogDismissListener(this)

        // The length filter is appended with += so any filters already on the field stay in
        // effect.
        ProfileUtil.profileNameMaxLength?.let {
            requireView().findViewById<EditText>(R.id.nickname_edit_text).run {
                filters += InputFilter.LengthFilter(it)
            }
        }

        // Runs before any typing so the button's dimming matches the starting text, including
        // empty.
        validateNickname()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.nickname_continue_button)?.setOnClickListener {
            setNickname()
        }

        requireView().findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = validateNickname()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.nickname_edit_text).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<ScrollView>(R.id.nickname_scrollview)?.smoothScrollTo(v)
            } else {
                // Hiding is posted to the view's queue so it runs after this focus callback
                // returns, not inside it.
                v.post {
                    mainActivity?.hideKeyboard()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.fair_play_text_view)?.movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.fair_play_text_view)?.setLinksClickable(true)
        // The asset callbacks may run after the page is gone; the weak reference and view null
        // checks then skip the update.
        val viewRef = WeakReference(this)
        SupercellId.sharedServices.localAssets.getString("onboarding_sfp_guidelines_link") { link ->
            SupercellId.sharedServices.localAssets.getString("onboarding_sfp_guidelines_text") { text ->
                viewRef.get()?.view?.findViewById<TextView>(R.id.fair_play_text_view)?.run {
                    SpannableString(text).apply {
                        // One URLSpan covers the whole text, so the entire label acts as a single
                        // link.
                        setSpan(URLSpan(link), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }.also {
                        this.text = it
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        mainActivity?.unregisterDialogDismissListener(this)
        super.onDestroyView()
    }

    /**
     * Checks run in order: validation error first, then the recorded invalid name, and only then
     * the request. For example, with invalidNickname "Foo", typing " Foo " trims to "Foo" and
     * shows the popup.
     */
    private fun setNickname() {
        val validationError = nicknameValidationError
        if (validationError != null) {
            mainActivity?.showErrorMessagePopup(validationError)
            return
        }

        if (localNickname == invalidNickname) {
            mainActivity?.showErrorMessagePopup("invalid_ingame_profile_name")
            return
        }

        isSending = true
        SupercellId.sharedServices.profile
                .setProfile(localNickname)
                .subscribeUiWith(this, { _, it ->
                    onboardingFlowFragment?.moveToNext()
                    // On success the flow advances first, and only the first warning, if any, is
                    // shown.
                    it.warnings.getOrNull(0)?.let { warning ->
                        mainActivity?.showErrorMessagePopup(warning)
                    }
                }, { _, ex ->
                    mainActivity?.showErrorMessagePopup(ex)
                })
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Nickname")
        val initialName = this.initialName
        if (initialName != null) {
            initialName.subscribeUiWith(this, { _, it ->
                if (localNickname?.isEmpty() ?: true) {
                    requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(it)
                    validateNickname()
                }
            }, { _, it ->
                val buildNickname = SupercellId.sharedServices.configuration.gameAccountNickname.trim()
                if (buildNickname.isNotEmpty()) {
                    invalidNickname = buildNickname
                    mainActivity?.showErrorMessagePopup("invalid_ingame_profile_name")
                }
            })
        }
    }

    private fun validateNickname() {
        localNickname = requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString().trim()
        nicknameValidationError = ProfileUtil.validationErrorForProfileName(localNickname)
    }

    /**
     * Dimming and enabling are separate: enabled depends only on isSending, so a tap on a dimmed
     * button still reaches setNickname and shows the validation error.
     */
    private fun refreshContinueButton() {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.nickname_continue_button)?.setDimmed(nicknameValidationError != null)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.nickname_continue_button)?.isEnabled = !isSending
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        isSending = false
    }
}
