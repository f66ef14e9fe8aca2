package com.sellerex.titan;

/**
 * Runs native callbacks on the game view (GoogleAppLicensing); GameApp implements it.
 */
public interface GamAppViewRunner {
    void runOnGameAppView(Runnable runnable);
}
