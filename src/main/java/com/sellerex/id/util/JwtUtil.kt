/*
 * Reads and checks JSON Web Tokens in their dot-separated form. getHeader and getBody
 * base64url-decode one part and parse it as JSON, returning null on any failure, and
 * areGameAccountTokensOfSameUser compares claims through getBody. verifyES256 checks a
 * SHA256withECDSA signature over header and payload, first turning a raw R|S signature into the
 * DER form the Java Signature API expects.
 */
package com.sellerex.id.util

import android.util.Base64
import java.security.PublicKey
import java.security.Signature
import org.json.JSONObject

object JwtUtil {

    fun getHeader(jwtToken: String): JSONObject? = try {
        // Part 0 is the header; a token without dots still yields its whole text as part 0, while
        // bad base64 or non-JSON content is caught and returns null.
        jwtToken.split(*charArrayOf('.'))
            .getOrNull(0)
            ?.let { JSONObject(getDecoded(it)) }
    } catch (e: Exception) {
        null
    }

    fun getBody(jwtToken: String): JSONObject? = try {
        jwtToken.split(*charArrayOf('.'))
            .getOrNull(1)
            ?.let { JSONObject(getDecoded(it)) }
    } catch (e: Exception) {
        null
    }

    private fun getDecoded(strEncoded: String): String {
        val decodedBytes: ByteArray = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, Charsets.UTF_8)
    }

    fun verifyES256(jwtToken: String, publicKey: PublicKey) {
        // Success returns normally; a wrong part count or a failed check throws
        // IllegalArgumentException, so callers must catch.
        val tokenParts = jwtToken.split("\\.".toRegex())
        if (tokenParts.size != 3) {
            throw IllegalArgumentException("Not a valid JWT")
        }
        // The signed input is the header and payload text exactly as received, joined by a dot,
        // not the decoded JSON.
        val data = "${tokenParts[0]}.${tokenParts[1]}"
            .toByteArray(Charsets.US_ASCII)
        var signatureBytes = Base64.decode(tokenParts[2], Base64.URL_SAFE)
        val sig: Signature = Signature.getInstance("SHA256withECDSA")
        // 48 is 0x30, the DER SEQUENCE tag; a 64-byte signature, or one not starting with that
        // tag, is treated as raw R|S and converted.
        if (64 == signatureBytes.size || signatureBytes[0] != 48.toByte()) {
            /*
             The JWS signature is R | S concatenated. Convert it to DER
             */
            signatureBytes = transcodeSignatureToDER(signatureBytes)
        }
        sig.initVerify(publicKey)
        sig.update(data)
        if (!sig.verify(signatureBytes)) throw IllegalArgumentException("Invalid signature")
    }

    @Throws(Exception::class)
    private fun transcodeSignatureToDER(jwsSignature: ByteArray): ByteArray {
        // Each half holds one big-endian integer. Leading zero bytes are dropped, and one byte is
        // added when the top remaining byte has its high bit set, since DER integers are signed.
        // Example: 64 bytes, r starts 0x9A and s starts 0x12, so r encodes to 33 bytes, s to 32,
        // and len = 2+33+2+32 = 69.
        val rawLen: Int = jwsSignature.size / 2
        var rLength: Int = rawLen

        while (rLength > 0 && jwsSignature[rawLen - rLength] == 0.toByte()) {
            rLength--
        }
        var rEncodedLength: Int = rLength
        if (jwsSignature[rawLen - rLength] < 0) {
            rEncodedLength += 1
        }
        var sLength: Int = rawLen
        while (sLength > 0 && jwsSignature[2 * rawLen - sLength] == 0.toByte()) {
            sLength--
        }
        var sEncodedLength: Int = sLength
        if (jwsSignature[2 * rawLen - sLength] < 0) {
            sEncodedLength += 1
        }
        val len = 2L + rEncodedLength + 2L + sEncodedLength
        if (len > 255) {
            throw Exception("Invalid ECDSA signature format")
        }
        val derLength: Int
        val offset: Int
        // Lengths below 128 fit the one-byte short form; larger ones use 0x81 plus one length
        // byte, which is why len above 255 was rejected. With len 69 the array is 71 bytes and the
        // first integer tag sits at offset 2.
        if (len < 128) {
            derLength = 2 + 2 + rEncodedLength + 2 + sEncodedLength
            offset = 2
        } else {
            derLength = 3 + 2 + rEncodedLength + 2 + sEncodedLength
            offset = 3
        }
        val derEncodedSignatureBytes = ByteArray(derLength)
        derEncodedSignatureBytes[0] = 48
        if (len < 128) {
            derEncodedSignatureBytes[1] = (len.toByte())
        } else {
            derEncodedSignatureBytes[1] = (-127)
            derEncodedSignatureBytes[2] = (len.toByte())
        }
        derEncodedSignatureBytes[offset] = 2
        derEncodedSignatureBytes[offset + 1] = (rEncodedLength.toByte())
        var valueOffset: Int = offset + 2
        // Copying r one byte in when it needed padding leaves the new array's zero as the sign
        // byte.
        System.arraycopy(jwsSignature, rawLen - rLength, derEncodedSignatureBytes, valueOffset + rEncodedLength - rLength, rLength)
        val sLengthOffset: Int = valueOffset + rEncodedLength + 1
        derEncodedSignatureBytes[valueOffset + rEncodedLength] = 2
        derEncodedSignatureBytes[sLengthOffset] = (sEncodedLength.toByte())
        valueOffset = sLengthOffset + 1
        System.arraycopy(jwsSignature, 2 * rawLen - sLength, derEncodedSignatureBytes, valueOffset + sEncodedLength - sLength, sLength)
        return derEncodedSignatureBytes
    }

    fun areGameAccountTokensOfSameUser(gameAccountTokenA: String?, gameAccountTokenB: String?): Boolean {
        // Identical strings, including both null, match without parsing.
        if (gameAccountTokenA == gameAccountTokenB) {
            return true
        }

        if (gameAccountTokenA == null || gameAccountTokenB == null) {
            return false
        }


        val jwtBodyA = getBody(gameAccountTokenA)
        val jwtBodyB = getBody(gameAccountTokenB)

        if (jwtBodyA == null || jwtBodyB == null) {
            return false
        }

        if (jwtBodyA.getStringOrNull("") != jwtBodyB.getStringOrNull("")) {
            return false
        }

        // Tokens match only when both bodies parse and their pid claims are equal, with both
        // missing counting as equal.
        if (jwtBodyA.getStringOrNull("pid") != jwtBodyB.getStringOrNull("pid")) {
            return false
        }

        return true
    }
}
