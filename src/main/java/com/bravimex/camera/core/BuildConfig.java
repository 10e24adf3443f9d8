package com.bravimex.camera.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bravimex.camera.xray";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "xrayvisionGplay";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "3.1.3";
    public static final String FLAVOR_app = "xrayvision";
    public static final String FLAVOR_market = "gplay";
}
