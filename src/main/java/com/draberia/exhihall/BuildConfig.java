package com.draberia.exhihall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.draberia.exhihall";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "baoxian";
    public static final int VERSION_CODE = 3468;
    public static final String VERSION_NAME = "V3.4.6.8.build_20151225";
}
