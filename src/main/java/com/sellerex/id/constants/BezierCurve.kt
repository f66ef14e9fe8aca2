/*
 * Shared animation interpolators: cubic Bezier curves given as control points (x1, y1, x2, y2)
 * between fixed ends (0,0) and (1,1), plus one linear interpolator.
 */
package com.sellerex.id.constants

import android.view.animation.LinearInterpolator

import androidx.core.view.animation.PathInterpolatorCompat

internal val bezierEaseIn = PathInterpolatorCompat.create(0.8f, 0f, 1f, 1f)
internal val bezierEaseOut = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f)
internal val bezierEaseInOut = PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f)

internal val bezierEaseOutStrong = PathInterpolatorCompat.create(0.6f, 0.62f, 0f, 1f)
internal val bezierEaseOutVeryStrong = PathInterpolatorCompat.create(0f, 1f, 0f, 1f)
internal val bezierEaseInOutStrong = PathInterpolatorCompat.create(0.7f, 0f, 0.3f, 1f)

/**
 * A y1 above 1 pushes the output past 1 before it settles; 3.5 overshoots further than the
 * checkmark's 1.7.
 */
internal val bezierOvershootButton = PathInterpolatorCompat.create(0.6f, 3.5f, 0.55f, 1f)
internal val bezierOvershootCheckmark = PathInterpolatorCompat.create(0.6f, 1.7f, 0.55f, 1f)

internal val linear = LinearInterpolator()
