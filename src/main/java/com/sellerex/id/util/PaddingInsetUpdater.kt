/*
 * Pads a view by the part of the system window insets that overlaps it. On attach it records the
 * view, any ScrollView or NestedScrollView cast, the frame to measure against, the view to pad and
 * that view's original padding. On each inset change it adds to the original padding, side by
 * side, the inset minus the frame's distance from the root's edge, limited to between zero and the
 * full inset. Detaching clears the view references, so inset changes are ignored until the next
 * attach.
 */
package com.sellerex.id.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.sellerex.id.view.RootFrameLayout

/**
 * insetFlags picks the sides, with 1 for top, 2 for bottom and 4, 8, 16 and 32 for the horizontal
 * sides depending on layout direction; insetParent is the id of the ancestor to measure against.
 */
internal data class PaddingInsetUpdater(
    val insetFlags: Int,
    val force: Boolean,
    val insetParent: Int
) : InsetUpdater() {
    var view: View? = null
    var scrollView: ScrollView? = null
    var nestedScrollView: NestedScrollView? = null
    var frameView: View? = null
    var viewToUpdate: View? = null

    /**
     * Set on the first attach only and kept across detaches, so a re-attach does not stack insets
     * on padding this class already applied.
     */
    var originalPaddingTop: Int? = null
    var originalPaddingLeft: Int? = null
    var originalPaddingRight: Int? = null
    var originalPaddingBottom: Int? = null

    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        val frameView = frameView ?: return
        val view = viewToUpdate ?: return

        val originalPaddingTop = originalPaddingTop ?: return
        val originalPaddingLeft = originalPaddingLeft ?: return
        val originalPaddingRight = originalPaddingRight ?: return
        val originalPaddingBottom = originalPaddingBottom ?: return

        val root: RootFrameLayout = currentRoot ?: return

        // With force, both frames are an empty rect at the origin, so each flagged side gets its
        // full inset.
        val rootFrameOnScreen = if (force) Rect() else root.frameOnScreen
        val parentFrameOnScreen =
            if (force) rootFrameOnScreen else frameView.frameOnScreen

        // Flags for the left and right sides swap with the layout direction
        val leftFlag =
            if (ViewCompat.getLayoutDirection(root) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                32
            } else {
                16
            }

        val rightFlag =
            if (ViewCompat.getLayoutDirection(root) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                8
            } else {
                4
            }

        // Example: root left 0, inset left 24 and parent left 10 give 14 extra padding; parent
        // left 30 gives -6, so 0 is added.
        val paddingLeft = originalPaddingLeft + if (insetFlags.containsFlag(leftFlag)) {
            val insetLeft =
                rootFrameOnScreen.left + systemWindowInsets.left - parentFrameOnScreen.left
            if (insetLeft >= 0) {
                if (insetLeft <= systemWindowInsets.left) insetLeft else systemWindowInsets.left
            } else {
                0
            }
        } else {
            0
        }

        val paddingTop = originalPaddingTop + if (insetFlags.containsFlag(1)) {
            val insetTop =
                rootFrameOnScreen.top + systemWindowInsets.top - parentFrameOnScreen.top
            if (insetTop >= 0) {
                if (insetTop <= systemWindowInsets.top) insetTop else systemWindowInsets.top
            } else {
                0
            }
        } else {
            0
        }

        val paddingRight = originalPaddingRight + if (insetFlags.containsFlag(rightFlag)) {
            // Measured from the root's inner right edge; a frame ending before that edge gets a
            // negative value and no extra padding.
            val insetRight = parentFrameOnScreen.right -
                    (rootFrameOnScreen.right - systemWindowInsets.right)
            if (insetRight >= 0) {
                if (insetRight <= systemWindowInsets.right) {
                    insetRight
                } else {
                    systemWindowInsets.right
                }
            } else {
                0
            }
        } else {
            0
        }

        val paddingBottom = originalPaddingBottom + if (insetFlags.containsFlag(2)) {
            // Example: root bottom 2000, inset bottom 100 and parent bottom 1950 give 1950 - 1900
            // = 50 extra padding.
            val insetBottom =
                (parentFrameOnScreen.bottom - (rootFrameOnScreen.bottom - systemWindowInsets.bottom))
            if (insetBottom >= 0) {
                if (insetBottom <= systemWindowInsets.bottom) {
                    insetBottom
                } else {
                    systemWindowInsets.bottom
                }
            } else {
                0
            }
        } else {
            0
        }

        // Read before updatePadding, so it is true only when the new bottom padding is larger than
        // the current one.
        val isExpanding = paddingBottom > view.paddingBottom

        view.updatePadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom
        )

        if (isExpanding) {
            // When a scroll view's child was padded rather than the attached view, the new bottom
            // padding is passed to scrollToFocused.
            if (view != this@PaddingInsetUpdater.view) {
                scrollView?.scrollToFocused(paddingBottom)
                nestedScrollView?.scrollToFocused(paddingBottom)
            } else {
                scrollView?.scrollToFocused()
                nestedScrollView?.scrollToFocused()
            }
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        this.view = view
        scrollView = view as? ScrollView
        nestedScrollView = view as? NestedScrollView
        // Falls back to the view itself when no ancestor with id insetParent is found.
        frameView = view.parentWithId(insetParent) ?: view

        // From API 28 on, the view itself gets the padding instead of the scroll view's child
        val scrollView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            null
        } else {
            this.scrollView
        }

        // A scroll view with no children makes getChildAt(0) return null, so the view itself is
        // padded.
        viewToUpdate = scrollView?.getChildAt(0) ?: view
        originalPaddingTop = originalPaddingTop ?: viewToUpdate?.paddingTop
        originalPaddingLeft = originalPaddingLeft ?: viewToUpdate?.paddingLeft
        originalPaddingRight = originalPaddingRight ?: viewToUpdate?.paddingRight
        originalPaddingBottom = originalPaddingBottom ?: viewToUpdate?.paddingBottom

        super.onViewAttachedToWindow(view)
    }

    override fun onViewDetachedFromWindow(view: View) {
        // With these null, onSystemWindowInsetsChanged returns early until the view is attached
        // again.
        this.view = null
        scrollView = null
        nestedScrollView = null
        frameView = null
        viewToUpdate = null

        super.onViewDetachedFromWindow(view)
    }
}
