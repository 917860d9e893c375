package com.velsavio.soccerstart;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.velsavio.soccerstart";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "googleplay";
    public static final String NATIVE_LIBRARY_NAME = "game-SSM-GooglePlay-Gold-Release-Module-209";
    public static final int VERSION_CODE = 125;
    public static final String VERSION_NAME = "4.1.1";
}
