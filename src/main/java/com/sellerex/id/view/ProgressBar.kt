/*
 * Three icon children form a horizontal row that plays a looping, staggered animation. Their
 * images are fetched by name from a shared local asset service. Once every image has arrived and
 * the view is attached, the images are assigned and animation starts if the view is shown.
 * Detaching or hiding the view cancels the animation, and showing it again restarts it. Measuring
 * scales the icon size and the spacing to the measured height.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal class ProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

	companion object {
		private const val defaultDividerWidth = 5.0f
	}

	private val iconsToDrawableNames: Map<ProgressBarIcon, Pair<String, String?>>
	private val drawables = mutableMapOf<String, Drawable>()
	private var isSetupDone = false
	internal var isAttached = false
	private var animations: AnimatorSet? = null

	init {
		orientation = HORIZONTAL
		setHorizontalGravity(Gravity.CENTER_HORIZONTAL)

		// The divider is fully transparent and only adds spacing. Showing it at the beginning,
		// middle and end spaces the icons evenly; for example, 5 dp at density 2 gives 10 px gaps.
		dividerDrawable = ShapeDrawable().apply {
			intrinsicWidth = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					defaultDividerWidth,
					resources.displayMetrics
			).toInt()
			alpha = 0
		}
		showDividers = SHOW_DIVIDER_BEGINNING or SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
		clipChildren = false

		val widthPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, ProgressBarIcon.defaultWidth, resources.displayMetrics).toInt()
		val heightPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, ProgressBarIcon.defaultHeight, resources.displayMetrics).toInt()

		for (i in 0 until 3) {
			val view = ProgressBarIcon(context, attrs, defStyleAttr)
			val layoutParams = LayoutParams(widthPx, heightPx)
			layoutParams.gravity = Gravity.CENTER_VERTICAL
			addView(view, layoutParams)
		}

		// Each icon child maps to its primary image name and an optional alternate, and only the
		// third icon has an alternate. A child index above 2 gets no entry and so receives no
		// image.
		this.iconsToDrawableNames = (0 until childCount).mapNotNull {childIndex ->
			val icon = getChildAt(childIndex) as? ProgressBarIcon ?: return@mapNotNull null
			return@mapNotNull when (childIndex) {
				0 -> Triple(icon, "loader_icon_1.png", null)
				1 -> Triple(icon, "loader_icon_2.png", null)
				2 -> Triple(icon, "loader_icon_3.png", "loader_icon_3_alt.png")
				else -> null
			}
		}.associate {
			val (icon, imageName, alternateImageName) = it
			icon to (imageName to alternateImageName)
		}
	}

	/**
	 * Both primary and alternate names are checked against the loaded drawables. An empty result
	 * is the readiness test: initially four names are missing.
	 */
	private fun getMissingDrawables(): List<String> {
		val imageNames = (0 until childCount).flatMap { childIndex ->
			val icon = getChildAt(childIndex) as? ProgressBarIcon ?: return@flatMap emptyList<String>()
			listOfNotNull(iconsToDrawableNames[icon]?.first, iconsToDrawableNames[icon]?.second)
		}
		return imageNames.filter { !drawables.containsKey(it) }
	}

	private fun waitForIconsAndSetup() {
		// The asset callbacks hold only a weak reference, so results for a collected view are
		// dropped.
		val view = WeakReference(this)
		for (imageName in getMissingDrawables()) {
			SupercellId.sharedServices.localAssets.getDrawable(imageName) { drawable, _ ->
				view.get()?.drawableLoaded(drawable, imageName)
			}
		}
	}

	internal fun drawableLoaded(drawable: Drawable, name: String) {
		// Setup runs only when the last missing image arrives while the view is attached; if it is
		// detached, onAttachedToWindow performs setup later.
		val shouldSetup = synchronized(drawable) {
			drawables[name] = drawable
			getMissingDrawables().isEmpty()
		}

		if (shouldSetup && isAttached) {
			setupIcons()
		}
	}

	private fun setupIcons() {
		(0 until childCount).mapNotNull { getChildAt(it) as? ProgressBarIcon }
				.map { child -> child.apply {
					iconsToDrawableNames[this]?.run {
						setImageDrawable(drawables[first])
						second?.run { setAlternateImageDrawable(drawables[this]) }
					}
				}}

		// If the view is hidden, animation waits for onVisibilityChanged.
		isSetupDone = true
		if (isShown) {
			startAnimating()
		}
	}

	private fun startAnimating() {
		if (!isSetupDone) {
			return
		}

		val stepDuration: Long = 60 // milliseconds

		// Each icon's delay is staggered by its child index
		val animators = (0 until childCount).mapNotNull { index ->
			(getChildAt(index) as? ProgressBarIcon)?.let { icon ->
				icon.getAnimatorSet().apply {
					// With 60 ms steps and three children, the delays are 0, 80 and 160 ms.
					startDelay = (4 * stepDuration.toDouble() / this@ProgressBar.childCount * index).toLong()
				}
			}
		}

		animations = AnimatorSet().apply {
			startDelay = 36L
			playTogether(animators)

			// Restarting the whole set when it ends makes it loop. Because cancel() reports
			// onAnimationCancel before onAnimationEnd, the flag stops a cancelled set from
			// restarting.
			addListener(object : Animator.AnimatorListener {
				var cancelled = false
				override fun onAnimationRepeat(animation: Animator?) {}
				override fun onAnimationStart(animation: Animator?) {}
				override fun onAnimationCancel(animation: Animator?) { cancelled = true }
				override fun onAnimationEnd(animation: Animator?) {
					if (!this@ProgressBar.isAttached || cancelled) {
						return
					}

					this@apply.start()
				}
			})

			start()
		}
	}

	/**
	 * Clearing the field marks the view as not animating for onVisibilityChanged.
	 */
	private fun stopAnimating() { animations?.cancel(); animations = null }


	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)

		val height = measuredHeight
		// A zero height would produce zero-size dividers and icons, so it is skipped.
		if (height == 0) { return }

		(dividerDrawable as? ShapeDrawable)?.run {
			// This keeps the default ratio of divider width to icon height at any measured height.
			val width = (height.toFloat() * defaultDividerWidth / ProgressBarIcon.defaultHeight).toInt()
			if (intrinsicWidth != width) {
				intrinsicWidth = width
				// Force measurement again since we changed the width of the drawable
				dividerDrawable = null
				dividerDrawable = this
			}
		}

		(0 until childCount).map { getChildAt(it) }.forEach { child ->
			if (child.layoutParams.height != height) {
				// Layout params cannot change mid-measure, so the resize is posted, which triggers
				// another layout pass.
				child.post {
					child.layoutParams.run {
						this.height = height
						this.width = (height * ProgressBarIcon.widthToHeightRatio).toInt()
						child.layoutParams = this
					}
				}
			}
		}
	}

	override fun onAttachedToWindow() {
		isAttached = true
		super.onAttachedToWindow()

		// In the layout editor no assets are loaded.
		if (isInEditMode) {
			return
		}

		// If the images are already loaded, setup runs at once. Otherwise the missing images are
		// requested, and the final callback runs setup.
		if (!isSetupDone && getMissingDrawables().isEmpty()) {
			setupIcons()
		} else {
			waitForIconsAndSetup()
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		isAttached = false
		stopAnimating()
	}

	override fun onVisibilityChanged(changedView: View, visibility: Int) {
		super.onVisibilityChanged(changedView, visibility)
		// isShown also reflects ancestor visibility. A non-null animator set stands for the
		// running state, and startAnimating does nothing before setup is done.
		val animating = animations != null
		val shouldBeAnimating = isShown
		if (animating != shouldBeAnimating) {
			if (shouldBeAnimating) {
				startAnimating()
			} else {
				stopAnimating()
			}
		}
	}
}
