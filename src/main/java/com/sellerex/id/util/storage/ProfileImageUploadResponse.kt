/*
 * Result of uploading a profile image and waiting for review: Rejected carries no data, while
 * UnderReview and Ok share image id and URL through NotRejected so callers can read both alike.
 */
package com.sellerex.id.util.storage

sealed class ProfileImageUploadResponse {

    object Rejected : ProfileImageUploadResponse()

    interface NotRejected {
        val imageId: String
        val imageUrl: String
    }

    data class UnderReview(override val imageId: String, override val imageUrl: String) :
        ProfileImageUploadResponse(), ProfileImageUploadResponse.NotRejected

    data class Ok(override val imageId: String, override val imageUrl: String) :
        ProfileImageUploadResponse(), ProfileImageUploadResponse.NotRejected
}
