/*
 * Wraps a background drawable and paints a second shadow drawable behind it. The shadow's bounds
 * extend past the wrapped drawable's bounds by four per-side margins. Bounds and state changes
 * from the host go to the wrapped drawable, and the shadow rect is derived again from those bounds
 * in both onBoundsChange and draw. Invalidation and scheduling from the wrapped drawable are
 * re-sent through this wrapper's own callback. Both drawables live in the inner DropShadowState,
 * which is also the ConstantState used to clone the wrapper.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.Drawable.Callback
import android.graphics.drawable.Drawable.ConstantState
import com.sellerex.id.util.dp

class DropShadowDrawable : Drawable, Callback {
  private val state: DropShadowState
  private var marginLeft = 0
  private var marginRight = 0
  private var marginTop = 0
  private var marginBottom = 0

  constructor(shadowState: DropShadowState, res: Resources?) {
    state = DropShadowState(shadowState, this, res)
  }

  constructor(drawable: Drawable, shadowDrawable: Drawable, marginLeft: Int, marginRight: Int,
              marginTop: Int, marginBottom: Int) {
    this.marginLeft = marginLeft
    this.marginRight = marginRight
    this.marginTop = marginTop
    this.marginBottom = marginBottom
    state = DropShadowState(null, this, null)
    state.mDrawable = drawable
    state.mShadowDrawable = shadowDrawable
    // Sizes the shadow from the bounds the wrapped drawable already has, so the shadow rect is set
    // even before setBounds is called on the wrapper.
    onBoundsChange(null)
    // Only the wrapped drawable gets this wrapper as its callback; the shadow drawable is not
    // given one here.
    drawable.callback = this
  }

  override fun invalidateDrawable(who: Drawable) {
    if (callback != null) {
      // Passes this wrapper instead of who, so the host sees the request as coming from its own
      // drawable.
      callback!!.invalidateDrawable(this)
    }
  }

  override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
    if (callback != null) {
      callback!!.scheduleDrawable(this, what, `when`)
    }
  }

  override fun unscheduleDrawable(who: Drawable, what: Runnable) {
    if (callback != null) {
      callback!!.unscheduleDrawable(this, what)
    }
  }

  override fun getChangingConfigurations(): Int {
    return super.getChangingConfigurations() or state.mChangingConfigurations or
        (state.mDrawable?.changingConfigurations ?: 0) or (state.mShadowDrawable?.changingConfigurations
        ?: 0)
  }

  override fun draw(canvas: Canvas) {
    state.mDrawable?.let {
      // The shadow rect is worked out again on each draw because setDrawable swaps the wrapped
      // drawable without touching the shadow's bounds. For example, wrapped bounds (0,0,100,50)
      // with margins left 7, right 7, top 4 and bottom 10 give shadow bounds (-7,-4,107,60).
      it.bounds?.let { bounds ->
        state.mShadowDrawable?.bounds = Rect(
            bounds.left - marginLeft,
            bounds.top - marginTop,
            bounds.right + marginRight,
            bounds.bottom + marginBottom
        )
      }
    }

    // The shadow is drawn first so the wrapped drawable paints over it.
    state.mShadowDrawable?.draw(canvas)
    state.mDrawable?.draw(canvas)
  }

  override fun isStateful(): Boolean {
    return state.mDrawable?.isStateful ?: false

  }

  override fun onStateChange(state: IntArray?): Boolean {
    // Returns true only when the wrapped drawable reports a change; a null array gives false.
    return state?.let { this.state.mDrawable?.setState(it) } ?: false
  }

  override fun onBoundsChange(bounds: Rect?) {
    // A null argument keeps the wrapped bounds and only derives the shadow rect again, which the
    // second constructor relies on.
    bounds?.let { state.mDrawable?.bounds = it }
    state.mDrawable?.bounds?.let { bounds ->
      state.mShadowDrawable?.bounds = Rect(
          bounds.left - marginLeft,
          bounds.top - marginTop,
          bounds.right + marginRight,
          bounds.bottom + marginBottom
      )
    }
  }

  override fun getConstantState(): ConstantState? {
    return if (state.canConstantState()) {
      state.mChangingConfigurations = changingConfigurations
      state
    } else null
  }

  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }

  override fun setAlpha(alpha: Int) {

  }

  override fun setColorFilter(colorFilter: ColorFilter?) {

  }

  fun setDrawable(drawable: Drawable?) {
    state.mDrawable?.callback = null
    val oldBounds = state.mDrawable?.bounds
    state.mDrawable = drawable
    oldBounds?.let { drawable?.bounds = it }
    drawable?.callback = this
    invalidateSelf()
  }

  inner class DropShadowState : ConstantState {
    var mChangingConfigurations = 0
    var mDrawable: Drawable? = null
    var mShadowDrawable: Drawable? = null
    private var mCheckedConstantState = false
    private var mCanConstantState = false

    constructor(orig: DropShadowState?, owner: DropShadowDrawable, res: Resources?) {
      if (orig != null) {
        // Each inner drawable is cloned through its own ConstantState; one without a ConstantState
        // stays null in the copy.
        mDrawable = orig.mDrawable?.constantState?.newDrawable(res)
        mShadowDrawable = orig.mShadowDrawable?.constantState?.newDrawable()
        mDrawable?.callback = owner
      }
    }

    override fun newDrawable(): Drawable {
      return DropShadowDrawable(this, null)
    }

    override fun getChangingConfigurations(): Int {
      return mChangingConfigurations
    }

    /**
     * The answer is computed on the first call and then reused, so later changes to mDrawable are
     * not checked again.
     */
    fun canConstantState(): Boolean {
      if (!mCheckedConstantState) {
        mCanConstantState = mDrawable?.constantState != null
        mCheckedConstantState = true
      }
      return mCanConstantState
    }
  }

  companion object {
    /**
     * Alpha 0x14 in the top byte, with all colour bits zero.
     */
    const val DEFAULT_COLOR = 0x14 shl 24
    val DEFAULT_BLUR get() = 8.dp
    val DEFAULT_D_Y get() = 3.dp
    val DEFAULT_CORNER_RADIUS get() = 12.dp
  }
}
