package com.sellerex.titan;

import java.util.ArrayList;

public final class BuildConfig {
  /**
   * Indicates whether the app is in debug mode or not.
   */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  /**
   * Package name of the library project, the package is "com.sellerex.titan".
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.sellerex.titan";
  /**
   * The application's build type name, "release".
   */
  public static final String BUILD_TYPE = "release";
  /**
   * The game server environment this build talks to, read by ApplicationUtilBase.getServerEnvironment().
   */
  public static final String SERVER_ENVIRONMENT = "prod";
  /**
   * The current flavor name, which is the concatenation of the product flavor names, and other differentiating info like the store
   */
  public static final String FLAVOR = "googlePlayFirebaseSquad";
  /**
   * The short name of the current flavor, "squad".
   */
  public static final String FLAVOR_game = "squad";
  /**
   * The short name of the current flavor, "firebase".
   */
  public static final String FLAVOR_messaging = "firebase";
  /**
   * The short name of the current flavor, "googlePlay".
   */
  public static final String FLAVOR_store = "googlePlay";

  /**
   * This defines whether the build is for reroute to China
   */
  public static final boolean CHINA_BUILD = false;

  /**
   * Code of a store this build is meant for
   * 2 = Google Play
   */
  public static final int storeCode = 2;

  /**
   * List of all the features enabled in this build.
   */
  public static final ArrayList<String> EnabledFeatures = new ArrayList<String>() {                        
            {
                add("Multidex");
                add("OpenGLES3");
                add("AutoAppUpdate");
                add("SafeJni");
                add("BillingLibV3");
                add("AppLicensing");
                add("NewRenderer");
                add("GenericCmakeListsTxt");
                add("GooglePAD");
                add("GooglePlayIntegrityApi");
            }
        };
}
