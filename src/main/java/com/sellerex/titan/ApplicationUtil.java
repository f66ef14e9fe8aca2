/*
 * Caches the device advertising ID and whether ad tracking is allowed, fetched through the Play
 * services AdvertisingIdClient. requestAdvertiserInfoOnNewThread runs the blocking fetch on a
 * background thread and then raises m_adInfoRetrieved. Callers can poll that flag before reading
 * getAdvertiserID and getAdvertiserTrackingEnabled, which only read the static cache and never
 * fetch.
 */
package com.sellerex.titan;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplicationUtil extends ApplicationUtilBase
{
    private static AdvertisingIdClient.Info m_adInfo = null;
    /**
     * Set to true once, after the background fetch returns, whether or not an ID was obtained;
     * nothing here resets it.
     */
    public static final AtomicBoolean m_adInfoRetrieved = new AtomicBoolean(false);
    /**
     * Empty means not fetched yet; after a failed fetch it holds the exception's class name
     * instead, which is non-empty and so stops further fetch attempts.
     */
    private static String cachedAdvertisingId = "";
    /**
     * True only when the fetched info reports limit-ad-tracking off; stays false after any
     * failure.
     */
    private static boolean cachedAdvertisingIdEnabled = false;

    public static boolean getAdvertiserTrackingEnabled() {
        Log.i(ApplicationUtil.TAG, "ApplicationUtil.getAdvertiserTrackingEnabled()");
        return ApplicationUtil.cachedAdvertisingIdEnabled;
    }

    public static String getAdvertiserID()
    {
        // Reads only the cache, so this returns the empty string until getAdvertiserIDBlocking has
        // filled it.
        if (!ApplicationUtil.cachedAdvertisingId.isEmpty()) {
            Log.i(ApplicationUtil.TAG, "ApplicationUtil.getAdvertiserID() return cached value:");
            Log.i(ApplicationUtil.TAG, ApplicationUtil.cachedAdvertisingId);

        } else {
            Log.i(ApplicationUtil.TAG, "ApplicationUtil.getAdvertiserID() no cached value");
        }

        return ApplicationUtil.cachedAdvertisingId;
    }

    public static String getAdvertiserIDBlocking()
    {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.i(TAG, "getAdvertiserIDBlocking is called in main thread");
        }
        // A fetch runs only while the cache is empty, as on the first call or after getId returned
        // null; a cached exception name counts as filled and is returned as is.
        if (ApplicationUtil.cachedAdvertisingId.isEmpty()) {
            ApplicationUtil.cachedAdvertisingId = "";
            ApplicationUtil.cachedAdvertisingIdEnabled = false;

            try {
                ApplicationUtil.m_adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameApp.getInstance());
            } catch (IOException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w(TAG, error);
                } else {
                    Log.w(TAG, "IOException null message");
                }
                ApplicationUtil.cachedAdvertisingId = "IOException";
            } catch (GooglePlayServicesNotAvailableException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w(TAG, error);
                } else {
                    Log.w(TAG, "GooglePlayServicesNotAvailableException null message");
                }
                ApplicationUtil.cachedAdvertisingId = "GooglePlayServicesNotAvailableException";

            } catch (GooglePlayServicesRepairableException e) {
                String error = e.getMessage();
                if (error != null) {
                    Log.w(TAG, error);
                } else {
                    Log.w(TAG, "GooglePlayServicesRepairableException null message");
                }
                ApplicationUtil.cachedAdvertisingId = "GooglePlayServicesRepairableException";

            }

            // m_adInfo stays null when the first fetch threw, so the exception name set above
            // survives; a null getId leaves the cache empty, so the next call retries.
            if (ApplicationUtil.m_adInfo != null) {
                String advertisingId = ApplicationUtil.m_adInfo.getId();
                if (advertisingId != null) {
                    ApplicationUtil.cachedAdvertisingId = advertisingId;
                }

                ApplicationUtil.cachedAdvertisingIdEnabled = !ApplicationUtil.m_adInfo.isLimitAdTrackingEnabled();
            }
        }

        return ApplicationUtil.cachedAdvertisingId;
    }

    public static void requestAdvertiserInfoOnNewThread() {
        new Thread() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                getAdvertiserIDBlocking();
                // compareAndSet only moves the flag from false to true, so repeated requests leave
                // it raised.
                ApplicationUtil.m_adInfoRetrieved.compareAndSet(false, true);
            }
        }.start();
    }
}
