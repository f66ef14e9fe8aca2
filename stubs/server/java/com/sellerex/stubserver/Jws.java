// Stand-in for the SDK's backend, which can't be had here: the token helpers. It signs the compact JWS tokens
// this stand-in hands out (scid, bind and authentication tokens, the asset manifest) with a key made at start,
// and reads the ones it gets back. Game account tokens come from the host game's server, so they are only read.
package com.sellerex.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

final class Jws {
    private static final Base64.Encoder ENC = Base64.getUrlEncoder().withoutPadding();
    private static final String ALG = "SHA256withECDSAinP1363Format";
    private final KeyPair keys;

    Jws() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** header.body.signature, base64url without padding, ES256 (R|S). */
    String sign(JSONObject body) {
        String input = b64(obj("alg", "ES256", "kid", "stub", "typ", "JWT").toString()) + "." + b64(body.toString());
        try {
            Signature signature = Signature.getInstance(ALG);
            signature.initSign(keys.getPrivate());
            signature.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + ENC.encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of a token this server signed, or null. */
    JSONObject verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return null;
        try {
            Signature signature = Signature.getInstance(ALG);
            signature.initVerify(keys.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.getUrlDecoder().decode(parts[2])) ? read(token) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of any compact JWS, unchecked, or null. */
    static JSONObject read(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1); // an unsigned token ends in an empty part
        if (parts.length != 3) return null;
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String b64(String text) {
        return ENC.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... keyValues) {
        return with(new JSONObject(), keyValues);
    }

    /** Puts key, value pairs into o, leaving null values out. */
    static JSONObject with(JSONObject o, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.putOpt((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
