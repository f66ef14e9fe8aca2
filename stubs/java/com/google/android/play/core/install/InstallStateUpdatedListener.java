package com.google.android.play.core.install;

/**
 * Stand-in for Play Core 1.x in-app updates (InstallStateUpdatedListener).
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
