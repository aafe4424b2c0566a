package org.mivaro.and.essentials;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "org.mivaro.and.essentials";
    public static final String BUILD_TYPE = "debug";
}
