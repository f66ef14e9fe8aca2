/*
 * Draws a draggable scroll thumb and a fading index bubble beside a RecyclerView. Assigning
 * recyclerView wires listeners: layout and data changes resize the thumb, and scrolling moves the
 * thumb and bubble. A touch that starts near the trailing edge claims the gesture, and each move
 * maps the finger's y to an adapter position and scrolls there. If the adapter is an
 * IndexedAdapter, the label for that position appears in the bubble. The bubble fades out shortly
 * after the finger lifts, and currentAnimator tracks that fade so a new drag can cancel it.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.getDp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FastScroll @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val BUBBLE_ANIMATION_DURATION = 100L
        private const val BUBBLE_HIDE_DELAY = 100L
    }

    /**
     * The data observer attaches only to the adapter present at assignment, so the adapter must be
     * set on the RecyclerView first. The layout listener removes itself after one layout, which
     * gives the thumb its first size.
     */
    var recyclerView: RecyclerView? = null
        set(value) {
            field?.removeOnScrollListener(scrollListener)
            field?.adapter?.unregisterAdapterDataObserver(dataObserver)
            field = value
            value?.addOnScrollListener(scrollListener)
            value?.adapter?.registerAdapterDataObserver(dataObserver)
            value?.addOnLayoutChangeListener(layoutChangeListener)
        }
    private var currentAnimator: ObjectAnimator? = null

    /**
     * Null unless the adapter implements IndexedAdapter, in which case no bubble is shown.
     */
    private val indexedAdapter: IndexedAdapter?
        get() = recyclerView?.adapter as? IndexedAdapter

    init {
        orientation = HORIZONTAL
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.fastscroll, this)
    }

    /**
     * Posted so the sizes are read after the pending layout pass.
     */
    private fun updateThumbHeight() {
        recyclerView?.let { recyclerView ->
            findViewById<ImageView>(R.id.fastscroll_thumb).post {
                val scrollRange = recyclerView.computeVerticalScrollRange()
                val height = recyclerView.height
                // The thumb's share is height squared over the scroll range, capped at the full
                // height, then rescaled to this bar with a 30dp floor. For example, a 1000px list
                // with a 4000px range gives 250, and an 800px bar gives 250*800/1000 = 200.
                var thumbHeight = if (scrollRange == 0) height else min(height, height * height / scrollRange)
                thumbHeight = max(thumbHeight * this.height / height, getDp(30).roundToInt())

                findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams = findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams.apply {
                    this.height = thumbHeight
                }
            }
        }
    }

    /**
     * Progress comes from positions, not pixels. With first=10, 5 children and 50 items, the
     * fraction is 10/(10+50-15) ≈ 0.22. At the end, itemCount is used so the thumb overshoots and
     * is clamped to the bottom.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisibleItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
            val lastVisibleItemPosition = firstVisibleItemPosition + recyclerView.childCount
            val itemCount = recyclerView.adapter?.itemCount ?: 0
            val fraction = when {
                firstVisibleItemPosition == 0 -> 0f
                lastVisibleItemPosition == itemCount -> itemCount.toFloat()
                else -> firstVisibleItemPosition.toFloat() / (firstVisibleItemPosition + itemCount - lastVisibleItemPosition)
            }
            setScrollPosition(height * fraction)
        }
    }

    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v?.removeOnLayoutChangeListener(this)
            updateThumbHeight()
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateThumbHeight()
        }
    }

    private fun setScrollPosition(y: Float) {
        val position: Float = y / height
        val handleHeight: Int = findViewById<ImageView>(R.id.fastscroll_thumb).height
        val bubbleHeight: Int = findViewById<FrameLayout>(R.id.fastscroll_bubble).height
        val bubbleTailPointY: Double = findViewById<ImageView>(R.id.fastscroll_bubble_tail).y + findViewById<ImageView>(R.id.fastscroll_bubble_tail).height * 0.5
        run {
            // Clamping keeps the thumb inside the bar even for fractions above 1.
            var y = ((height - handleHeight) * position).toInt()
            val maxY = (height - handleHeight).toInt()
            y = when {
                y < 0 -> 0
                y > maxY -> maxY
                else -> y
            }
            findViewById<ImageView>(R.id.fastscroll_thumb).y = y.toFloat()
        }
        run {
            // This aligns the midpoint of the bubble's tail with the thumb's midpoint, so it must
            // run after the thumb's y is set above.
            var y = (findViewById<ImageView>(R.id.fastscroll_thumb).y + handleHeight * 0.5 - bubbleTailPointY).toInt()
            val maxY = (height - bubbleHeight).toInt()
            y = when {
                y < 0 -> 0
                y > maxY -> maxY
                else -> y
            }
            findViewById<FrameLayout>(R.id.fastscroll_bubble).y = y.toFloat()
        }
    }

    /**
     * A single instance lets removeCallbacks cancel the delayed hide.
     */
    private val hide = Runnable { hideBubble() }

    private fun showBubble() {
        if (indexedAdapter != null) {
            val showAnim = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 0.0f, 1.0f).setDuration(BUBBLE_ANIMATION_DURATION)
            findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.VISIBLE
            showAnim.start()
        }
    }

    /**
     * Both end and cancel leave the bubble INVISIBLE and clear currentAnimator, the two states
     * setRecyclerViewPosition checks.
     */
    private fun hideBubble() {
        val hideAnim = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 1.0f, 0.0f).setDuration(BUBBLE_ANIMATION_DURATION)
        val hideAnimListener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                currentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                currentAnimator = null
            }
        }
        hideAnim.addListener(hideAnimListener)
        hideAnim.start()
        currentAnimator = hideAnim
    }

    private fun setRecyclerViewPosition(y: Float) {
        recyclerView?.let { recyclerView ->
            val itemCount = recyclerView.adapter?.itemCount ?: 0
            if (itemCount == 0) return

            val handleHalfHeight = findViewById<ImageView>(R.id.fastscroll_thumb).height / 2
            val positionUnderHandle: Float
            val position: Int
            // Touches within half a thumb of either end snap to 0 or 1. For example, with height
            // 1000 and a 200px thumb, y=600 gives 500/800 = 0.625, which is position 25 of 40. A
            // fraction of 1 gives itemCount, which is clamped to the last index.
            when {
                y <= handleHalfHeight -> positionUnderHandle = 0f
                y >= height - handleHalfHeight -> positionUnderHandle = 1f
                else -> {
                    positionUnderHandle = (y.toFloat() - handleHalfHeight) / (height - findViewById<ImageView>(R.id.fastscroll_thumb).height)
                }
            }
            val offsetPosition = (positionUnderHandle * itemCount).toInt()
            position = when {
                offsetPosition < 0 -> 0
                offsetPosition > itemCount - 1 -> itemCount - 1
                else -> offsetPosition
            }
            recyclerView.scrollToPosition(position)
            // Before showing a hidden bubble, the running fade and the pending hide are cancelled
            // so they cannot hide it again. A null label starts a fade unless one is already
            // running.
            indexedAdapter?.getIndex(position)?.let {
                if (findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility == View.INVISIBLE) {
                    currentAnimator?.cancel()
                    handler.removeCallbacks(hide)
                    showBubble()
                }
                findViewById<TextView>(R.id.fastscroll_bubble_button).text = it
            } ?: if (currentAnimator == null) hideBubble() else {
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Dragging only starts on the scroll bar edge, which depends on the layout direction
                val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
                // Returning true routes the rest of the gesture here, and disallowing interception
                // stops parents from taking over the drag.
                if (!isRtl && event.x >= width - getDp(40) || isRtl && event.x <= getDp(40)) {
                    findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = true
                    requestDisallowInterceptTouchEvent(true)
                    return true
                }
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                setRecyclerViewPosition(event.y)
                return true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = false
                // The hide runs after BUBBLE_HIDE_DELAY unless a new drag removes it first.
                handler.postDelayed(hide, BUBBLE_HIDE_DELAY)
                return true
            }
            else -> super.onTouchEvent(event)
        }
    }
}
