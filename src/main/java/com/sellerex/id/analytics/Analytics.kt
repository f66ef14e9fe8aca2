/*
 * Writes tracked views and events to the Android debug log under the Analytics tag, while
 * setDimension discards dimensions.
 */
package com.sellerex.id.analytics

import android.util.Log

class Analytics {
    fun trackView(name: String) {
        Log.d("Analytics", "trackView: $name")
    }

    /**
     * Absent label and value are printed as null in the log line.
     */
    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null, endSession: Boolean = false) {
        Log.d("Analytics", "trackEvent: $category $action $label $value $endSession")
    }

    @Suppress("UNUSED_PARAMETER")
    fun setDimension(dimensionIndex: Int, value: String) {
        // Dimensions are not tracked
    }
}
