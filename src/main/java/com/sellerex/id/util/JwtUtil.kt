package com.sellerex.id.util

import android.util.Base64
import java.security.PublicKey
import java.security.Signature
import org.json.JSONObject

object JwtUtil {

    fun getHeader(jwtToken: String): JSONObject? = try {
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
        val tokenParts = jwtToken.split("\\.".toRegex())
        if (tokenParts.size != 3) {
            throw IllegalArgumentException("Not a valid JWT")
        }
        val data = "${tokenParts[0]}.${tokenParts[1]}"
            .toByteArray(Charsets.US_ASCII)
        var signatureBytes = Base64.decode(tokenParts[2], Base64.URL_SAFE)
        val sig: Signature = Signature.getInstance("SHA256withECDSA")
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
        val rawLen: Int = jwsSignature.size / 2
        var i: Int = rawLen

        while (i > 0 && jwsSignature[rawLen - i] == 0.toByte()) {
            i--
        }
        var j: Int = i
        if (jwsSignature[rawLen - i] < 0) {
            j += 1
        }
        var k: Int = rawLen
        while (k > 0 && jwsSignature[2 * rawLen - k] == 0.toByte()) {
            k--
        }
        var l: Int = k
        if (jwsSignature[2 * rawLen - k] < 0) {
            l += 1
        }
        val len = 2L + j.toLong() + 2L + l.toLong()
        if (len > 255) {
            throw Exception("Invalid ECDSA signature format")
        }
        val derSignature: Int
        val offset: Int
        if (len < 128) {
            derSignature = 2 + 2 + j + 2 + l
            offset = 2
        } else {
            derSignature = 3 + 2 + j + 2 + l
            offset = 3
        }
        val derEncodedSignatureBytes = ByteArray(derSignature)
        derEncodedSignatureBytes[0] = 48
        if (len < 128) {
            derEncodedSignatureBytes[1] = (len.toByte())
        } else {
            derEncodedSignatureBytes[1] = (-127)
            derEncodedSignatureBytes[2] = (len.toByte())
        }
        derEncodedSignatureBytes[offset] = 2
        derEncodedSignatureBytes[offset + 1] = (j.toByte())
        var offset2: Int = offset + 2
        System.arraycopy(jwsSignature, rawLen - i, derEncodedSignatureBytes, offset2 + j - i, i)
        val offset3: Int = offset2 + j + 1
        derEncodedSignatureBytes[offset2 + j] = 2
        derEncodedSignatureBytes[offset3] = (l.toByte())
        offset2 = offset3 + 1
        System.arraycopy(jwsSignature, 2 * rawLen - k, derEncodedSignatureBytes, offset2 + l - k, k)
        return derEncodedSignatureBytes
    }

    fun areGameAccountTokensOfSameUser(gameAccountTokenA: String?, gameAccountTokenB: String?): Boolean {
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

        if (jwtBodyA.getStringOrNull("pid") != jwtBodyB.getStringOrNull("pid")) {
            return false
        }

        return true
    }
}
