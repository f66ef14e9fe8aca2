package com.sellerex.id.util

/**
 * Pairs the start and end color ints of an avatar background.
 */
data class AvatarBackground(val startColor: Int, val endColor: Int)
