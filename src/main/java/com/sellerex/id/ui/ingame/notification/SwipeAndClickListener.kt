/*
 * Lets a notification view be both swiped away and tapped. Each event goes to
 * SwipeDismissTouchListener first, and its result is returned. The exception is an up event close
 * enough to the down point, which calls onClick and returns true.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.MotionEvent
import android.view.View
import com.sellerex.id.util.dp

class SwipeAndClickListener(view: View, onDismiss: () -> Unit, private val onClick: () -> Unit) : View.OnTouchListener {

    private var startX = 0f
    private var startY = 0f

    private val swipeListener = SwipeDismissTouchListener(view, onDismiss)

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event is not handled and yields false.
        return event?.let { event ->
            swipeListener.onTouch(v, event).apply {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        // A release within 10dp of the touch-down point counts as a click
                        val (diffX, diffY) = Pair(event.x - startX, event.y - startY)
                        // Squared distance is compared with the squared limit, so no square root
                        // is taken; a move of 6 by 8 units gives 100, exactly at the limit, and
                        // still counts as a click.
                        val diff = diffX * diffX + diffY * diffY
                        if (diff <= 10.dp * 10.dp) {
                            onClick()
                            return true
                        }
                    }
                }
            }
        } ?: false
    }
}
