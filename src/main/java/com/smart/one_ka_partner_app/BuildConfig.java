package com.smart.one_ka_partner_app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.smart.one_ka_partner_app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.8.114";
    public static final int VERSION_CODE = 80;
}
