/*
 * Forwards avatar image bytes, byte count and dimensions to the delegate, tagged with the
 * avatarString the request was for, without any account check.
 */
package com.sellerex.id

internal class SupercellIdRequestImageDataForAvatarString(
    private val avatarString: String?
) : (ByteArray?, Int, Int, Int) -> Unit {
    override fun invoke(bytes: ByteArray?, byteCount: Int, width: Int, height: Int) {
        SupercellId.delegate?.avatarImageData(bytes, byteCount, width, height, avatarString)
    }
}
