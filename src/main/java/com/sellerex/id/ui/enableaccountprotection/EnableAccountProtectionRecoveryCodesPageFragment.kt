/*
 * Shows the recovery codes of a pending account protection change as one page of a paged flow,
 * lets the user copy them to the clipboard, and requires a "codes saved" checkbox before the flow
 * may advance. The codes and token come from details, read from the base class; updateCodes
 * renders them when the view is created and again each time the tab is about to be selected. The
 * pressed action buttons are disabled and re-enabled in dialogDismissed, which is called because
 * the fragment registers as a dialog dismiss listener for as long as its view exists. Cancelling
 * clears the pending modification and goes back, while confirming checks the token and the
 * checkbox before moving to the next page.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlin.math.roundToInt

internal class EnableAccountProtectionRecoveryCodesPageFragment : EnableAccountProtectionFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enable_account_protection_recovery_codes_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister call in onDestroyView, so that dialog dismissals only reach
        // this fragment while its view exists.
        getMainActivity()?.registerDialogDismissListener(this)

        updateCodes()

        requireView().findViewById<Button>(R.id.copy_to_clipboard_button).setOnClickListener { buttonView ->
            try {
                val clipboard = getMainActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager;
                if (clipboard == null) {
                    // Throwing here sends a missing clipboard service into the catch below, which
                    // shows the "general" error popup.
                    throw Exception()
                }

                // Each code is split into groups of four and one code goes on each line, so
                // "ABCDEFGH" becomes "ABCD EFGH". This is null when details or its codes are null.
                val codes = details?.recoveryCodes?.map { it.chunked(4).joinToString(" ")}?.joinToString("\n")

                val labelTemplate = SupercellId.sharedServices.localAssets.instantString("account_protection_recovery_codes_copy_label")
                val label = labelTemplate ?: ""

                var codeListString: CharSequence? = codes

                // The template is only used when it contains the [codes] placeholder
                val clipboardContentTemplate = SupercellId.sharedServices.localAssets.instantString("account_protection_recovery_codes_copy_template")
                // If replaceExpressions returns null, codeListString keeps the plain code list and
                // that is what gets copied.
                if (clipboardContentTemplate != null && clipboardContentTemplate.contains("[codes]")) {
                    clipboardContentTemplate.replaceExpressions({ placeholder, builder ->
                        if (placeholder == "codes") {
                            builder.append(codes)
                        }
                    })?.let { codeListString = it }
                }

                clipboard.setPrimaryClip(ClipData.newPlainText(label, codeListString))

                // The confirmation popup is anchored to the button's on-screen frame, inset 12 dp
                // horizontally, and closes itself after 2000 ms.
                getMainActivity()?.showPopupDialog(InfoDialogFragment.newInstance(
                        buttonView.frameOnScreen.apply { inset(12.dp.roundToInt(), 0) },
                        R.layout.fragment_enable_account_protection_recovery_codes_page_copied_dialog_content,
                        autoDismissAfter = 2000L))
            } catch (e: Exception) {
                getMainActivity()?.showErrorMessagePopup("general")
            }
        }

        // Tapping anywhere on the row toggles the checkbox, which in turn fires the checked-change
        // listener below.
        requireView().findViewById<LinearLayout>(R.id.codesSavedCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).toggle()
        }

        // The positive button is dimmed while the box is unchecked, but it stays clickable;
        // codesSaved rejects the tap in that case.
        requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).setOnCheckedChangeListener { _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)
        }

        requireView().findViewById<ImageButton>(R.id.codesSavedInfoButton).setOnClickListener { buttonView ->
            SupercellId.sharedServices.analytics.trackEvent("Enable Account Protection Progress Step 2", "click", "Codes saved info")
            getMainActivity()?.showPopupDialog(InfoDialogFragment.newInstance(
                    buttonView.frameOnScreen,
                    R.layout.fragment_enable_account_protection_recovery_codes_page_info_dialog_content))
        }

        requireView().findViewById<Button>(R.id.negative_button).setOnClickListener {
            // Both buttons are disabled so that a second tap cannot start another action;
            // dialogDismissed turns them back on.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            SupercellId.clearPendingAccountProtectionModification()
            getMainActivity()?.backAction()
        }

        // Sets the initial dim state, because the checked-change listener only runs on later
        // changes.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)

        requireView().findViewById<Button>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            codesSaved()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    /**
     * Re-renders before the tab is shown, so the list reflects whatever details holds at that
     * moment.
     */
    override fun onTabWillBecomeSelected() {
        updateCodes()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 2")
        getMainActivity()?.showErrorMessagePopup("enable_account_protection_recovery_codes")
    }

    private fun updateCodes() {
        // Without a context the fragment is not attached, so there are no resources or view to
        // use.
        if (context == null) {
            return
        }

        val view = requireView().findViewById<TextView>(R.id.codes_label)
        if (view != null) {
            val codes = details?.recoveryCodes

            var codesText: SpannableStringBuilder? = null
            if (codes != null) {
                codesText = SpannableStringBuilder().apply {
                    codes.forEachIndexed { i, codeString ->
                        if (i > 0) {
                            append("\n")
                        }
                        // Each line is a gray bullet, two spaces, and then the code in groups of
                        // four. Lines are separated by newlines, with no newline before the first
                        // one.
                        appendText("\u2022", ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.gray60, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append("  ")
                                .append(codeString.chunked(4).joinToString(" "))
                    }
                }
            }

            // A null text clears the label when details has no codes.
            view.text = codesText;
        }
    }

    private fun codesSaved() {
        // Without a token the flow cannot continue, so the "generic" error popup is shown and
        // nothing advances.
        val recoveryCodesToken = details?.recoveryCodesToken
        if (recoveryCodesToken == null) {
            getMainActivity()?.showErrorMessagePopup("generic")
            return
        }
        // This check is needed because the dimmed positive button still accepts taps.
        if (!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked) {
            getMainActivity()?.showErrorMessagePopup("enable_account_protection_confirmation_required")
            return
        }

        details = details?.copy(recoveryCodesToken = recoveryCodesToken)
        flowFragment?.moveToNext()
    }

    /**
     * Any dismissed dialog re-enables both action buttons, including the error popups shown after
     * a rejected confirmation.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true;
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true;
    }
}
