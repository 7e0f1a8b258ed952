package com.daltedex.business.config;

/** The app's configuration handed to the SDK at init. */
public interface IBConfig {
    boolean isDebugMode();

    boolean isVip();

    String targetAppBuildTime();
}
