package com.sellerex.id

/**
 * Holds the request's token so failures after a token change stay silent.
 */
internal class ProfileInfoFailureHandler(
        private val token: String
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Only report the failure if the token is still the current bearer
        if (token == SupercellId.sharedServices.socialApi.bearer) {
            SupercellId.delegate?.profileInfoFailed()
        }
    }
}
