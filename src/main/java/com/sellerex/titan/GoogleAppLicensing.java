/*
 * Runs a Google Play license check under StrictPolicy and reports each outcome to native code
 * through licenseSignatureReceived, posted via GamAppViewRunner.runOnGameAppView. The constructor
 * must run before the static checkAccess(), because it stores the instance and the Handler that
 * checkAccess and the Retry button depend on; constructing again replaces both. When dialogs are
 * enabled, a failure also shows a non-cancelable dialog that either finishes the activity or
 * retries. onDestroy releases the checker.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

public class GoogleAppLicensing implements LicenseCheckerCallback {
    private static final String TAG = "AppLicencing";
    /**
     * checkAccess always uses the most recently constructed instance.
     */
    private static GoogleAppLicensing mInstance;
    /**
     * Created on the constructing thread's Looper; the Retry button posts its delayed check
     * through it.
     */
    private static Handler mHandler;
    private final Activity mActivity;
    private final boolean mShowDialogs;
    private final GamAppViewRunner mGameAppViewRunner;
    private LicenseChecker mChecker;

    public GoogleAppLicensing(final Activity activity, final GamAppViewRunner gameAppViewRunner, final String publicKey, final boolean showDialogs) {
        mActivity = activity;
        mShowDialogs = showDialogs;
        mGameAppViewRunner = gameAppViewRunner;
        mHandler = new Handler();
        // publicKey is used to verify the signature on each license response.
        mChecker = new LicenseChecker(activity, new StrictPolicy(), publicKey);
        mInstance = this;
    }

    public static void checkAccess() {
        if (mInstance == null) {
            throw new RuntimeException("GoogleAppLicensing java class not instantiated.");
        }
        // The instance itself is the callback, so the result arrives in allow, dontAllow or
        // applicationError.
        mInstance.mChecker.checkAccess(mInstance);
    }

    public void onDestroy() {
        mChecker.onDestroy();
    }

    @Override
    public void allow(int reason) {
        // Results that arrive after the activity has begun finishing are ignored.
        if (mActivity.isFinishing()) {
            return;
        }
        Log.i(TAG, "License check OK");
    }

    @Override
    public void dontAllow(final int code) {
        // Once the activity is finishing, neither the native notification nor the dialog happens.
        if (mActivity.isFinishing()) {
            return;
        }
        Log.e(TAG, "License check FAILED");

        // Native code receives "dontAllow" as the first argument and the code as decimal text, so
        // code 5 arrives as ("dontAllow", "5").
        mGameAppViewRunner.runOnGameAppView(new Runnable() {
                                                @Override
                                                public void run() {
                                                    licenseSignatureReceived("dontAllow", Integer.toString(code));
                                                }
                                            }
        );

        // The dialog appears only when showDialogs was set; otherwise the native notification is
        // the only reaction.
        if (mShowDialogs) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(com.sellerex.applicencing.R.string.title)
                    .setMessage("License check failed.\nPlease try starting the app again when your internet connection is ON.\nThis is required to protect the app from piracy.\n")
                    .setCancelable(false)
                    .setNegativeButton("Close the app", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    })
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retry waits 1000 ms and then runs the static check again, which
                            // reports through these same callbacks, so each new failure can show a
                            // new dialog.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkAccess();
                                }
                            }, 1000);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void applicationError(final int errorCode) {
        // Unlike allow and dontAllow, this method does not check isFinishing, so the report and
        // the dialog go ahead either way.
        Log.e(TAG, "License check unavailable: " + errorCode);

        mGameAppViewRunner.runOnGameAppView(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Arrives at native code as ("applicationError",
                                                    // code as decimal text).
                                                    licenseSignatureReceived("applicationError", Integer.toString(errorCode));
                                                }
                                            }
        );

        if (mShowDialogs) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(com.sellerex.applicencing.R.string.title)
                    .setMessage("We were unable to check your license.\nPlease try restarting the app again.\nCheck that you have access to internet.")
                    .setCancelable(false)
                    .setPositiveButton("Close the app", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void receiveSignature(final String signature, final String signedData) {
        // A null or empty value is replaced by the literal "invalid", so native code always
        // receives non-empty strings.
        final String sig = (signature == null || signature.isEmpty()) ? "invalid" : signature;
        final String data = (signedData == null || signedData.isEmpty()) ? "invalid" : signedData;

        // Delivered through the same runner as the failure reports.
        mGameAppViewRunner.runOnGameAppView(new Runnable() {
            @Override
            public void run() {
                licenseSignatureReceived(sig, data);
            }
        });
    }

    /**
     * Implemented in native code; it receives either the license signature and signed data, or an
     * outcome name with a numeric code as text, through one entry point.
     */
    public static native void licenseSignatureReceived(final String signature, final String signedData);
}
