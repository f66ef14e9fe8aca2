/*
 * Holds stretchable X and Y patch bounds plus the content area.
 */
package com.sellerex.id.drawable

import android.graphics.Rect

internal data class NinePatchData(
    val stretchablePatchesX: List<Bounds>,
    val stretchablePatchesY: List<Bounds>,
    val contentArea: Rect
)
