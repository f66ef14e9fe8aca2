package com.sellerex.titan.googleplay.integrityapi;

import com.sellerex.titan.GameApp;

/**
 * Requests a Play Integrity token on the game's behalf and hands the token or the error to native
 * code on the game view.
 */
public class IntegrityTokenRequester implements GooglePlayIntegrityApi.Callback {

    /**
     * Called by native code. The answer comes later through onTokenReceived or onTokenError.
     */
    public static void requestToken(final byte[] nonce) {
        final GameApp app = GameApp.getInstance();
        app.runOnUiThread(() -> new GooglePlayIntegrityApi(null).requestToken(app, nonce, new IntegrityTokenRequester()));
    }

    @Override
    public void success(String token) {
        GameApp.getInstance().runOnView(() -> onTokenReceived(token));
    }

    @Override
    public void error(int errorCode, String errorMessage) {
        GameApp.getInstance().runOnView(() -> onTokenError(errorCode, errorMessage));
    }

    public static native void onTokenReceived(String token);

    public static native void onTokenError(int errorCode, String errorMessage);
}
