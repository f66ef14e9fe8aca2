package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Play Core 1.x in-app updates (AppUpdateInfo): what the store said about an update.
 */
public class AppUpdateInfo {
    private final int mUpdateAvailability;
    private final int mInstallStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        mUpdateAvailability = updateAvailability;
        mInstallStatus = installStatus;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }

    public int installStatus() {
        return mInstallStatus;
    }

    /**
     * Either update type is allowed while an update is available or in progress.
     */
    public boolean isUpdateTypeAllowed(int updateType) {
        return mUpdateAvailability == UpdateAvailability.UPDATE_AVAILABLE
                || mUpdateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{updateAvailability=" + mUpdateAvailability + ", installStatus=" + mInstallStatus + "}";
    }
}
