/*
 * Maps the three review status strings to outcomes; fromStatusString throws
 * IllegalArgumentException for any other string instead of picking a default.
 */
package com.sellerex.id.util.storage

internal enum class ProfileImageUploadStatus {
    UNDER_REVIEW,
    REJECTED,
    OK;

    companion object {

        fun fromStatusString(statusString: String): ProfileImageUploadStatus = when (statusString) {
            "REVIEW_STATUS_NO" -> REJECTED
            "REVIEW_STATUS_MAYBE" -> UNDER_REVIEW
            "REVIEW_STATUS_YES" -> OK
            else -> throw IllegalArgumentException(
                "Initializing ProfileImageUploadStatus with '$statusString' is not supported"
            )
        }
    }
}
