package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's licensing library (LicenseChecker) and the licence server behind it. It
 * always refuses: every check ends in dontAllow(NOT_LICENSED), whatever the key or policy.
 */
public class LicenseChecker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * The answer arrives later on the main thread, as the server's would.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }

    /**
     * Answers not yet delivered are dropped.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
