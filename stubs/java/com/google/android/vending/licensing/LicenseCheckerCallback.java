package com.google.android.vending.licensing;

/**
 * Stand-in for Google's licensing library (LicenseCheckerCallback), with the receiveSignature
 * member that GoogleAppLicensing overrides.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);

    void receiveSignature(String signature, String signedData);
}
