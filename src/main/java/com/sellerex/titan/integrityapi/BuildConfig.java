package com.sellerex.titan.integrityapi;

import java.util.ArrayList;

public final class BuildConfig
{
    public final static boolean DEBUG = false;

    public final static String LIBRARY_PACKAGE_NAME = "com.sellerex.titan.integrityapi";

    public final static String BUILD_TYPE = "release";

    public final static boolean CHINA_BUILD = false;

    public final static ArrayList<String> EnabledFeatures = new ArrayList<String>()
    {{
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
    }};
}
