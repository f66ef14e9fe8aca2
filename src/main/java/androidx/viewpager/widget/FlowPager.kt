/*
 * Pager that reads an orientation attribute when inflated and, if it is vertical, makes pages
 * appear to move up and down. Setting vertical swaps in a page transformer and turns overscroll
 * off; the scroll queries then report the horizontal scroll ability as vertical. The touch,
 * intercept and key handlers all return false, so the pager consumes no user input and pages
 * change through code.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.sellerex.id.R

class FlowPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RtlViewPager(context, attrs) {

    // Cancels the horizontal slide and moves pages along the vertical axis instead
    private class VerticalPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            when {
                position <= -1 -> view.alpha = 0F
                position < 1 -> {
                    view.alpha = 1F

                    // Example: at position 0.5 on a page 1000 wide and 800 high, translationX is
                    // -500, which cancels the slide, and translationY is 400, or -400 in
                    // right-to-left layout.
                    view.translationX = view.width * -position

                    val yPosition = position * view.height

                    view.translationY = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -yPosition else yPosition
                }
                else -> view.alpha = 0F
            }
        }
    }

    var vertical: Boolean = false
        set(value) {
            // This guard keeps repeated assignments of the same value from reinstalling the
            // transformer or resetting overscroll.
            if (field != value) {
                field = value
                if (value) {
                    setPageTransformer(true, VerticalPageTransformer())
                    overScrollMode = View.OVER_SCROLL_NEVER
                } else {
                    setPageTransformer(false, null)
                    overScrollMode = View.OVER_SCROLL_ALWAYS
                }
            }
        }

    init {
        val array = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.FlowPager,
                defStyleAttr,
                defStyleRes)
        try {
            // When the attribute is missing, it falls back to horizontal.
            vertical = array.getInteger(R.styleable.FlowPager_android_orientation, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL
        } finally {
            array.recycle()
        }
    }

    override fun canScrollHorizontally(direction: Int): Boolean = if (vertical) false else super.canScrollHorizontally(direction)

    /**
     * Paging still scrolls horizontally underneath, so in vertical mode the vertical query answers
     * with the horizontal check.
     */
    override fun canScrollVertically(direction: Int): Boolean = if (vertical) super.canScrollHorizontally(direction) else super.canScrollVertically(direction)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        return false
    }
}
