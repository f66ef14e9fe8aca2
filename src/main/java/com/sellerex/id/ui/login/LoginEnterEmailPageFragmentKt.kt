/*
 * Adds a MainActivity extension that shows the remember-me info layout in an info dialog placed by
 * the tapped view's on-screen frame.
 */
@file:JvmName("LoginEnterEmailPageFragmentKt")

package com.sellerex.id.ui.login

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.frameOnScreen

fun MainActivity.showRememberMeInfoDialogPopup(view: View) {
    showPopupDialog(
            InfoDialogFragment.newInstance(
                    view.frameOnScreen, R.layout.remember_me_info_dialog_content))
}
