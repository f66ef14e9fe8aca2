package com.google.android.play.core.integrity;

/**
 * Stand-in for Play Integrity (IntegrityTokenResponse).
 */
public abstract class IntegrityTokenResponse {
    public abstract String token();
}
