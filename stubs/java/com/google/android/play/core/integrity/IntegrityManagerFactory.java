package com.google.android.play.core.integrity;

import android.content.Context;

/**
 * Stand-in for Play Integrity (IntegrityManagerFactory).
 */
public class IntegrityManagerFactory {
    /**
     * Ignores the context, which Play Integrity uses.
     */
    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
