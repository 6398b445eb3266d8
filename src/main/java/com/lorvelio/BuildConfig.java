package com.lorvelio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.lorvelio1";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "maheshwari";
    public static final int VERSION_CODE = 73;
    public static final String VERSION_NAME = "7.3";
}
