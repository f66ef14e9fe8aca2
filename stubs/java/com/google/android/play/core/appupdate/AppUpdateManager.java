/*
 * Availability comes from comparing a version code that tests set with the installed one, where
 * Play Core asks the store.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core 1.x in-app updates (AppUpdateManager): compares the version the store
 * holds with the installed one. An accepted flow downloads at once; completeUpdate installs it.
 */
public class AppUpdateManager {
    static int sAvailableVersionCode;
    private static int sInstallStatus = InstallStatus.UNKNOWN;
    private final Context mContext;
    private final List<InstallStateUpdatedListener> mListeners = new ArrayList<>();

    AppUpdateManager(Context context) {
        mContext = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            int availability = sAvailableVersionCode > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            return new Task<>(new AppUpdateInfo(availability, sInstallStatus), null);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<>(null, e);
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        mListeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(updateType)) {
            return false;
        }
        // Jumps straight to DOWNLOADED and ignores the activity and request code, where Play Core
        // shows its update flow first.
        setInstallStatus(InstallStatus.DOWNLOADED);
        return true;
    }

    /**
     * Installs a downloaded update, after which the store has nothing newer.
     */
    public void completeUpdate() {
        if (sInstallStatus == InstallStatus.DOWNLOADED) {
            sAvailableVersionCode = 0;
            setInstallStatus(InstallStatus.INSTALLED);
        }
    }

    private void setInstallStatus(int status) {
        sInstallStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(mListeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
