package com.sellerex.id.ui.ingame.addfriends

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.getFrameOnScreen

fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    // The dialog gets the view's frame on screen and whether the device is in mobile landscape.
    val frameOnScreen = view.getFrameOnScreen()

    showPopupDialog(
        InfoDialogFragment.newInstance(frameOnScreen, R.layout.my_code_info_dialog_content, isMobileLandscape(resources))
    )
}
