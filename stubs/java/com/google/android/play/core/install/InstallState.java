package com.google.android.play.core.install;

/**
 * Stand-in for Play Core 1.x in-app updates (InstallState): an install status sent to listeners.
 */
public class InstallState {
    private final int mInstallStatus;

    public InstallState(int installStatus) {
        mInstallStatus = installStatus;
    }

    @Override
    public String toString() {
        return "InstallState{installStatus=" + mInstallStatus + "}";
    }
}
