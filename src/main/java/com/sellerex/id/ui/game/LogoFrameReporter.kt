/*
 * Completes the fragment's gameLogoFrameOnScreen deferred with the logo view's on-screen frame.
 * The view argument is ignored. Once the deferred is complete, later calls change nothing.
 */
package com.sellerex.id.ui.game

import android.graphics.Rect
import android.widget.ImageView

import com.sellerex.id.util.getFrameOnScreen

import kotlinx.coroutines.CompletableDeferred

internal class LogoFrameReporter(private val logoView: ImageView, private val adapter: GameFragment.GameAdapter) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        val gameLogoFrameOnScreen: CompletableDeferred<Rect> = adapter.fragment.gameLogoFrameOnScreen
        gameLogoFrameOnScreen.complete(logoView.getFrameOnScreen())
    }
}
