package com.sellerex.titan;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

/**
 * Asks Play for update info and then does one of three things: starts a flexible update at most
 * once per RETRY_INTERVAL, installs an update that is already downloaded, or resumes a flow that
 * is already in progress.
 */
public class AppUpdater {
    private static final String TAG = "AppUpdater";
    private static AppUpdateManager mAppUpdateManager;
    private static InstallStateUpdatedListener mInstallStateListener;

    // Set your own request code
    private static final int RC_APP_UPDATE = 18481;

    // To prevent update loops, keep track of last update request
    private static final String APP_UPDATE_REQUESTED_TIME = "LAST_APPUPDATE_REQUESTED";

    // If update attempt fails, retry only if RETRY_INTERVAL amount of time has passed
    private static final long RETRY_INTERVAL = 24 * 60 * 60 * 1000L; // 24 hours

    /**
     * Everything after getAppUpdateInfo happens in asynchronous callbacks, so this returns before
     * any update decision is made. Each call replaces both static fields.
     */
    public static void checkUpdate(final GameApp gameApp) {
        mAppUpdateManager = AppUpdateManagerFactory.create(gameApp.getApplicationContext());

        // This listener only logs. It is registered before each flow start and unregistered only
        // in the DOWNLOADED branch.
        mInstallStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                Log.d(TAG, "InstallState update: " + installState);
            }
        };

        // Requests the update info from Play.
        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        // Add a listener to wait for the success
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo) {
                Log.i(TAG, "App update info received. Update Availability : " + updateInfo.updateAvailability() + " Install status: " + updateInfo.installStatus() + " updateInfo: " + updateInfo);

                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && updateInfo.installStatus() != InstallStatus.DOWNLOADED
                        && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    try {
                        // The time is stored only after startUpdateFlowForResult returns without
                        // throwing. A failed start keeps the previous time, so the next check may
                        // ask again.
                        if (canAskForUpdate()) {
                            Log.d(TAG, "Starting update flow flexible");

                            mAppUpdateManager.registerListener(mInstallStateListener);

                            // Request the update.
                            mAppUpdateManager.startUpdateFlowForResult(
                                    // Pass the info returned by 'getAppUpdateInfo()'.
                                    updateInfo,
                                    // Or 'AppUpdateType.IMMEDIATE' for immediate updates.
                                    AppUpdateType.FLEXIBLE,
                                    // The current activity making the update request.
                                    gameApp,
                                    // Include a request code to later monitor this update request.
                                    RC_APP_UPDATE);

                            // Stored as a decimal millisecond string because canAskForUpdate reads
                            // it back with Long.parseLong.
                            gameApp.storeKeyValue(APP_UPDATE_REQUESTED_TIME, Long.toString(System.currentTimeMillis()));
                        } else {
                            Log.d(TAG, "Update was already asked recently.");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error starting update", e);
                    }
                } else if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // When status updates are no longer needed, unregister the listener.
                    mAppUpdateManager.unregisterListener(mInstallStateListener);
                    mAppUpdateManager.completeUpdate();
                }
                // Resume InApp update operation
                if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        mAppUpdateManager.registerListener(mInstallStateListener);
                        mAppUpdateManager.startUpdateFlowForResult(
                                // Pass the info returned by 'getAppUpdateInfo()'.
                                updateInfo,
                                // Or 'AppUpdateType.IMMEDIATE' for immediate updates.
                                AppUpdateType.FLEXIBLE,
                                // The current activity making the update request.
                                gameApp,
                                // Include a request code to later monitor this update request.
                                RC_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Error resuming update", e);
                    }
                }
            }
        });
        // Add a failure listener
        appUpdateInfoTask.addOnFailureListener(exception -> Log.e(TAG, "Failure when retrieving AppUpdateInfo", exception));
    }


    /**
     * Returns true when no time is stored, when the stored text does not parse, or when more than
     * 24 h (86,400,000 ms) has passed. Example: stored 1,000,000 and now 86,400,999 gives
     * 85,400,999 ms elapsed, so the answer is false.
     */
    private static boolean canAskForUpdate() {
        GameApp gameApp = GameApp.getInstance();
        String requestTime = gameApp.getKeyValue(APP_UPDATE_REQUESTED_TIME);
        // empty string means nothing stored, ok to ask.
        if (requestTime.isEmpty()) {
            Log.d(TAG, "No last update time found. Ok to ask.");
            return true;
        }

        try {
            // Check if the data is not outdated
            long lastAskTime = Long.parseLong(requestTime);
            // The comparison is strict, so exactly 24 h still returns false. A stored time in the
            // future gives a negative difference, which also returns false.
            return (System.currentTimeMillis() - lastAskTime) > RETRY_INTERVAL;
        } catch (NumberFormatException e) {
            Log.w(TAG, String.format("APP_UPDATE_REQUESTED_TIME (%s) is in invalid format", requestTime), e);
            // default case if anything goes wrong, don't get stuck in endless update request loop
            return true;
        }

    }
}
