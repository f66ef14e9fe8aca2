/*
 * Registers the app's old and new shared-preferences files with Android backup, so both are saved
 * and restored together when the system creates this agent.
 */
package com.sellerex.titan;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

public class PreferencesBackupAgent extends BackupAgentHelper {
    private static final String TAG = "PreferencesBackupAgent";
    private static final String APPLICATION_PREFERENCES_KEY = "app_prefs";
	
	@Override
    public void onCreate() {
        Log.e(TAG, TAG + ".onCreate");
        try {
            SharedPreferencesBackupHelper appPreferencesHelper = new SharedPreferencesBackupHelper(this, ApplicationUtilBase.PREFERENCES_OLD, ApplicationUtilBase.PREFERENCES_NEW);
            // The key prefixes this helper's entries in the backup set, so renaming it would stop
            // earlier backups from matching on restore.
            addHelper(APPLICATION_PREFERENCES_KEY, appPreferencesHelper);
        } catch (Exception e) {
            // Errors are logged and swallowed so the agent still finishes creating.
            Log.e(TAG, "", e);
        }
    }
}
