package com.sellerex.titan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the program: loads the native game library, shows the game surface and starts the parts
 * that BuildConfig.EnabledFeatures names.
 */
public class GameApp extends Activity implements GamAppViewRunner {
    private static final String TAG = "GameApp";
    private static GameApp sInstance;
    private static boolean sNativeLibraryLoaded;

    // The orientation the manifest asks for; TitanWebView.restoreOrientation goes back to it.
    int requestedOrientation;
    private GL2JNISurfaceView mView;
    private GoogleAppLicensing mLicensing;
    // Copy on write, so a listener may remove itself while results are dispatched.
    private final List<OnActivityResultListener> mResultListeners = new CopyOnWriteArrayList<>();

    static {
        try {
            System.loadLibrary("g");
            sNativeLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "Native library g not loaded", e);
        }
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static native void nOnSurfaceCreated(Surface surface);
    public static native void nOnSurfaceChanged(Surface surface, int width, int height);
    public static native void nOnSurfaceDestroyed(Surface surface);
    public static native void nOnTouchEvent(int type, int x, int y, int pointerId);

    public static GameApp getInstance() {
        return sInstance;
    }

    public static boolean isNativeLibraryLoaded() {
        return sNativeLibraryLoaded;
    }

    public static void debuggerException(Exception e) {
        Log.e(TAG, "Caught exception", e);
    }

    /**
     * Bits 0x01|0x02 allow portrait and 0x04|0x08 landscape, read from the requested orientation.
     */
    public static int getAllowedScreenRotations() {
        switch (sInstance.requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return 0x03;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return 0x0C;
            default:
                return 0x0F;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        requestedOrientation = getRequestedOrientation();
        mView = new GL2JNISurfaceView(this);
        setContentView(mView);
        setSystemUiVisibility();

        if (BuildConfig.EnabledFeatures.contains("AutoAppUpdate")) {
            AppUpdater.checkUpdate(this);
        }
        if (BuildConfig.EnabledFeatures.contains("AppLicensing")) {
            // The licence public key is not in the repository, so it stays blank.
            mLicensing = new GoogleAppLicensing(this, this, "", true);
            GoogleAppLicensing.checkAccess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelpshiftTitan.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mLicensing != null) {
            mLicensing.onDestroy();
        }
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A fullscreen video in a TitanWebView is closed first.
        if (TitanWebView.isInCustomView()) {
            TitanWebView.hideCustomView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultListener listener : mResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addActivityResultListener(OnActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    public void removeActivityResultListener(OnActivityResultListener listener) {
        mResultListeners.remove(listener);
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public String getKeyValue(String key) {
        return getSharedPreferences(ApplicationUtilBase.PREFERENCES_NEW, MODE_PRIVATE).getString(key, "");
    }

    public void storeKeyValue(String key, String value) {
        getSharedPreferences(ApplicationUtilBase.PREFERENCES_NEW, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public GL2JNISurfaceView getView() {
        return mView;
    }

    /**
     * Posts to the game view's queue, which runs on the UI thread.
     */
    public void runOnView(Runnable runnable) {
        mView.post(runnable);
    }

    /**
     * Native callbacks are dropped while the native library is not loaded.
     */
    @Override
    public void runOnGameAppView(Runnable runnable) {
        if (sNativeLibraryLoaded) {
            runOnView(runnable);
        }
    }

    /**
     * A static field of BuildConfig by name, or null if there is none.
     */
    public Object getBuildConfigFromGame(String name) {
        try {
            return BuildConfig.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            debuggerException(e);
            return null;
        }
    }

    public void setSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setSystemUiVisibilityDelayed(long delayMs) {
        getWindow().getDecorView().postDelayed(this::setSystemUiVisibility, delayMs);
    }
}
