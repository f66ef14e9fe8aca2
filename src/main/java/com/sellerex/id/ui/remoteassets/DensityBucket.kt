/*
 * Lists Android density buckets with their folder names and dpi values, and picks one for a given
 * dpi.
 */
package com.sellerex.id.ui.remoteassets

enum class DensityBucket(val directoryName: String, val densityDpi: Int) {
    LDPI("ldpi", 120),
    MDPI("mdpi", 160),
    HDPI("hdpi", 240),
    XHDPI("xhdpi", 320),
    XXHDPI("xxhdpi", 480),
    XXXHDPI("xxxhdpi", 640),
    ;

    companion object {
        fun getBucket(densityDpi: Int): DensityBucket {
            // Relies on the ascending declaration order: 200 gives HDPI, and anything above 640
            // gives XXXHDPI.
            return values().find { it.densityDpi >= densityDpi } ?: values().last()
        }
    }
}
