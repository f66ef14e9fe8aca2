package com.google.android.play.core.install.model;

/**
 * Stand-in for Play Core 1.x in-app updates (AppUpdateType).
 */
public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
}
