/*
 * Tests JwtUtil on compact JWS strings: decoding the header and body to JSON, comparing game
 * account tokens by player id, and verifying ES256 signatures. b64 and token are package-visible
 * helpers; the account and API tests use token to build unsigned tokens with a chosen body.
 */
package com.sellerex.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.util.JwtUtil;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Compact JWS tokens: the parts the SDK reads (manifest, scid, notification and game account tokens) and the ES256 check. */
@RunWith(RobolectricTestRunner.class)
public class JwtUtilTest {
    private static final JwtUtil JWT = JwtUtil.INSTANCE;

    /**
     * Base64url without padding is the encoding of each JWS part; the text is encoded as UTF-8
     * first, so non-ASCII characters survive.
     */
    static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** header.body. : an unsigned compact JWS. */
    static String token(String body) {
        // alg none and an empty third part; loading an account still accepts such a token, as the
        // account tests show.
        return b64("{\"alg\":\"none\"}") + "." + b64(body) + ".";
    }

    @Test
    public void headerAndBodyAreTheFirstTwoPartsAndAMalformedTokenGivesNull() throws Exception {
        // The third part is arbitrary because getHeader and getBody don't check it; the body holds
        // a non-ASCII character to exercise UTF-8 decoding.
        String jws = b64("{\"alg\":\"ES256\",\"kid\":\"k1\"}") + "." + b64("{\"scid\":\"s-1\",\"n\":\"\u00e4\"}") + ".c2ln";
        assertEquals("ES256", JWT.getHeader(jws).getString("alg"));
        assertEquals("k1", JWT.getHeader(jws).getString("kid"));
        assertEquals("s-1", JWT.getBody(jws).getString("scid"));
        assertEquals("\u00e4", JWT.getBody(jws).getString("n"));
        // A single part with no dots gives null rather than being read as the body.
        assertNull(JWT.getBody(b64("{\"scid\":\"s-1\"}")));
        // A body that decodes but isn't JSON also gives null.
        assertNull(JWT.getBody("a." + b64("not json") + ".c"));
        // Characters outside the Base64url alphabet make decoding fail, which gives null.
        assertNull(JWT.getHeader("%%%." + b64("{}") + "."));
    }

    @Test
    public void gameAccountTokensOfOneUserShareTheirPlayerId() {
        String a = token("{\"pid\":\"p1\",\"iat\":1}");
        // The two tokens differ only in iat, so sameness rests on pid alone.
        assertTrue(JWT.areGameAccountTokensOfSameUser(a, token("{\"pid\":\"p1\",\"iat\":2}")));
        assertFalse(JWT.areGameAccountTokensOfSameUser(a, token("{\"pid\":\"p2\",\"iat\":1}")));
        // A null or unparseable second token counts as a different user rather than throwing.
        assertFalse(JWT.areGameAccountTokensOfSameUser(a, null));
        assertFalse(JWT.areGameAccountTokensOfSameUser(a, "garbage"));
    }

    @Test
    public void es256SignatureVerifiesOnlyForTheContentItSigned() throws Exception {
        // A fresh P-256 key on each run; ES256 is ECDSA on this curve with SHA-256.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair key = generator.generateKeyPair();
        // Many signatures, so R and S with the high bit set (and short ones) take the R|S to DER path too.
        for (int i = 0; i < 40; i++) {
            String input = b64("{\"alg\":\"ES256\"}") + "." + b64("{\"n\":" + i + "}");
            // The P1363 form is the fixed-length R|S that JWS uses, and the plain algorithm gives
            // DER; verifyES256 accepts both forms.
            String rs = sign(key, "SHA256withECDSAinP1363Format", input), der = sign(key, "SHA256withECDSA", input);
            // verifyES256 reports failure by throwing, so a call that returns is the assertion.
            JWT.verifyES256(input + "." + rs, key.getPublic());
            JWT.verifyES256(input + "." + der, key.getPublic());
            // Same header and signature over a new body, so the signature no longer matches its
            // input.
            String tampered = input.substring(0, input.indexOf('.') + 1) + b64("{\"n\":-1}") + "." + rs;
            assertThrows(Exception.class, () -> JWT.verifyES256(tampered, key.getPublic()));
        }
        // With only two parts there is no signature, and the call is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> JWT.verifyES256("a.b", key.getPublic()));
    }

    private static String sign(KeyPair key, String algorithm, String input) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key.getPrivate());
        // JWS signs the ASCII text header.body, not the decoded JSON.
        signature.update(input.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
    }
}
