package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core 1.x in-app updates (AppUpdateManagerFactory): the app store. It offers no
 * update unless a test publishes a newer version with setAvailableVersionCode.
 */
public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }

    /**
     * For tests: the store now has this version code; 0 takes it away.
     */
    public static void setAvailableVersionCode(int versionCode) {
        AppUpdateManager.sAvailableVersionCode = versionCode;
    }
}
