package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.util.dp

/**
 * Head heights shared by screens with a plain head, in pixels converted from dp on each read.
 */
object HeadFragments {
    val narrowHeight: Float get() = 80.dp

    val wideHeight: Float get() = 120.dp
}

/**
 * An empty head, for screens that show nothing in the head area.
 */
class NoneHeadFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)
}

/**
 * The logged-in head for screens that give the head only the narrow height.
 */
class LoggedInNarrowHeadFragment : LoggedInHeadFragment()

/**
 * A player who is not logged in sees the authentication screen's head.
 */
typealias NotLoggedInHeadFragment = AuthenticationFragment.HeadFragment
