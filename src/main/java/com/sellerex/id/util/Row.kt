package com.sellerex.id.util

/**
 * Classes that implement this interface can be used as list items in [RowAdapter].
 */
interface Row {
    /**
     * Resource ID of the layout that should be used by the corresponding view.
     */
    val layoutResId: Int

    /**
     * Returns true if `this` row is the same as `other`.
     */
    fun isTheSame(other: Row): Boolean

    /**
     * Returns true if the `contents` of the `this` row is the same as `other`.
     * Will not be invoked automatically in the case that [isTheSame] returned false.
     */
    fun areContentsTheSame(other: Row): Boolean
}
