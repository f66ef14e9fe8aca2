/*
 * Path extensions that take PointF or any Number, named after SVG path commands: uppercase letters
 * take absolute coordinates and lowercase ones take offsets from the current point. Each returns
 * the same Path, so calls chain.
 */
package com.sellerex.id.util

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

internal fun Path.moveTo(point: PointF) {
    moveTo(point.x, point.y)
}

internal fun Path.lineTo(point: PointF) {
    lineTo(point.x, point.y)
}

/**
 * Example: t = 0.5 from (0, 0) to (10, 4) draws a line to (5, 2).
 */
internal fun Path.lerpLineTo(start: PointF, end: PointF, t: Float) {
    lineTo(
        lerp(start.x, end.x, t),
        lerp(start.y, end.y, t)
    )
}

internal fun Path.M(x: Number, y: Number): Path = this.apply { moveTo(x.toFloat(), y.toFloat()) }
internal fun Path.m(dx: Number, dy: Number): Path = this.apply { rMoveTo(dx.toFloat(), dy.toFloat()) }

internal fun Path.L(x: Number, y: Number): Path = this.apply { lineTo(x.toFloat(), y.toFloat()) }
internal fun Path.l(dx: Number, dy: Number): Path = this.apply { rLineTo(dx.toFloat(), dy.toFloat()) }

/**
 * h and v are relative, moving only horizontally or only vertically.
 */
internal fun Path.h(dx: Number): Path = this.apply { l(dx, 0) }
internal fun Path.v(dy: Number): Path = this.apply { l(0, dy) }

internal fun Path.C(
    x1: Number,
    y1: Number,
    x2: Number,
    y2: Number,
    x: Number,
    y: Number
): Path =
    this.apply {
        cubicTo(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), x.toFloat(), y.toFloat())
    }

internal fun Path.Q(x1: Number, y1: Number, x: Number, y: Number): Path =
    this.apply { quadTo(x1.toFloat(), y1.toFloat(), x.toFloat(), y.toFloat()) }

internal fun Path.q(dx1: Number, dy1: Number, dx: Number, dy: Number): Path =
    this.apply { rQuadTo(dx1.toFloat(), dy1.toFloat(), dx.toFloat(), dy.toFloat()) }

internal fun Path.Z(): Path = this.apply { close() }
/**
 * Both letters close the current contour.
 */
internal fun Path.z(): Path = this.Z()

/**
 * Scales the path in place by one dp on each axis, turning dp coordinates into pixels; before
 * OneDp.init the scale is 0 and the path collapses to a point.
 */
internal fun Path.dpToPx(): Path = this.apply {
    val matrix = Matrix()
    matrix.setScale(1.dp, 1.dp)
    transform(matrix)
}
