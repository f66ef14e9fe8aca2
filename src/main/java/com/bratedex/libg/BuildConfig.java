package com.bratedex.libg;

import java.util.ArrayList;

/**
 * This class contains constant properties about your library module configuration.
 */
public final class BuildConfig  {

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.bratedex.libg";

  public static final boolean CHINA_BUILD = false;

  public static final String FLAVOR = "googlePlay";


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


  public static final String BUILD_TYPE = "release";

}
