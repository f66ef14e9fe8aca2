package com.sellerex.id.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId

internal fun Activity.isFullscreen(): Boolean = window.attributes.run {
    (this.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN) == this.flags
}

internal val Fragment.mainActivity: MainActivity?
    get() = activity as? MainActivity

internal val Resources.isSortOfATablet
    get() = getBoolean(R.bool.isSortOfATablet)

internal val Resources.isLandscape
    get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

internal val Resources.isMobileLandscape
    get() = isLandscape && isSortOfATablet.not()

internal val Resources.isSmallScreen
    get() = getBoolean(R.bool.isSmallScreen)

internal val MainActivity.ingameForcedView: Boolean
    get() = presentationInfo is PresentationInfo.InviteToPlay
            || presentationInfo == PresentationInfo.AddFriends
            || presentationInfo == PresentationInfo.FriendRequests
            || presentationInfo is PresentationInfo.Chat

internal val MainActivity.guestAccountView: Boolean
    get() = SupercellId.sharedServices.configuration.run {
        guestAccountEnabled && hasGameAccountToken
    } && SupercellId.sharedServices.currentAccount == null

internal fun Activity.hideKeyboard() {
    val controller = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    controller.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
}

internal fun Activity.openUrl(url: String) {
    // A link the SDK consumes itself closes the UI instead of opening a browser.
    if (SupercellId.consumeLink(url)) {
        SupercellId.dismiss()
    } else {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // This extra lets the browser reuse one window for links from this app instead of
            // opening a new one each time.
            putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}

internal val Context.areSystemAnimationsEnabled: Boolean
    get() {
        var animatorDuration = 1f
        var transitionDuration = 1f

        // From API 17 these scales live in Settings.Global. Older releases read the same keys from
        // Settings.System.
        if (Build.VERSION.SDK_INT >= 17) {
            animatorDuration = Settings.Global.getFloat(
                contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
            transitionDuration = Settings.Global.getFloat(
                contentResolver,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                1f
            )
        } else {
            @Suppress("DEPRECATION") run {
                animatorDuration = Settings.System.getFloat(
                    contentResolver,
                    Settings.System.ANIMATOR_DURATION_SCALE,
                    1f
                )
                transitionDuration = Settings.System.getFloat(
                    contentResolver,
                    Settings.System.TRANSITION_ANIMATION_SCALE,
                    1f
                )
            }
        }

        // A scale of 0 in either setting means animations are off. A missing setting falls back to
        // 1f and counts as on.
        return animatorDuration != 0f && transitionDuration != 0f
    }
