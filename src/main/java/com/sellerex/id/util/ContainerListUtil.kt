/*
 * Styles one row of a grouped list so consecutive rows read as one card: the two rounding flags
 * pick the background drawable and the matching drop-shadow shape, rounded edges get the given
 * outer margins and inner edges get zero. A row that is both first and last becomes a fully
 * rounded standalone card. The border variant uses bordered drawables and leaves padding alone,
 * while the plain variant also sets bottom padding. A null view is ignored.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.drawable.OuterShadow
import com.sellerex.id.drawable.addDropShadow

fun updateBackgroundAndShadow(
    view: View?,
    roundTopCorners: Boolean,
    roundBottomCorners: Boolean,
    roundedTopMargin: Int,
    roundedBottomMargin: Int
) {
    view ?: return

    if (roundTopCorners && roundBottomCorners) {
        view.setBackgroundResource(R.drawable.list_container_pressable)
        view.addDropShadow()
    } else if (roundTopCorners) {
        view.setBackgroundResource(R.drawable.list_container_top_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.TOP)
    } else if (roundBottomCorners) {
        view.setBackgroundResource(R.drawable.list_container_bottom_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.BOTTOM)
    } else {
        view.setBackgroundResource(R.drawable.list_container_middle_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.MIDDLE)
    }

    // If marginLayoutParams is null, the margins are left as they are.
    view.marginLayoutParams?.topMargin =
        if (roundTopCorners) roundedTopMargin else 0

    view.marginLayoutParams?.bottomMargin =
        if (roundBottomCorners) roundedBottomMargin else 0

    // Bottom padding of the floating element thickness on the last row
    view.setPadding(
        0,
        0,
        0,
        if (roundBottomCorners) view.resources.getDimensionPixelSize(R.dimen.floating_element_thickness) else 0
    )
}

/**
 * Without the JvmName, this extension and the top-level function would compile to the same static
 * JVM signature taking a View first and clash.
 */
@JvmName("updateBackgroundAndShadowOf")
fun View.updateBackgroundAndShadow(roundTopCorners: Boolean, roundBottomCorners: Boolean, marginTop: Int, marginBottom: Int) =
    updateBackgroundAndShadow(this, roundTopCorners, roundBottomCorners, marginTop, marginBottom)

fun updateBackgroundWithBorderAndShadow(
    view: View?,
    roundTopCorners: Boolean,
    roundBottomCorners: Boolean,
    roundedTopMargin: Int,
    roundedBottomMargin: Int
) {
    view ?: return

    if (roundTopCorners && roundBottomCorners) {
        view.setBackgroundResource(R.drawable.border_container_pressable)
        view.addDropShadow()
    } else if (roundTopCorners) {
        view.setBackgroundResource(R.drawable.border_container_top_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.TOP)
    } else if (roundBottomCorners) {
        view.setBackgroundResource(R.drawable.border_container_bottom_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.BOTTOM)
    } else {
        view.setBackgroundResource(R.drawable.border_container_middle_pressable)
        view.addDropShadow(shape = OuterShadow.Shape.MIDDLE)
    }

    view.marginLayoutParams?.topMargin =
        if (roundTopCorners) roundedTopMargin else 0

    view.marginLayoutParams?.bottomMargin =
        if (roundBottomCorners) roundedBottomMargin else 0
}
