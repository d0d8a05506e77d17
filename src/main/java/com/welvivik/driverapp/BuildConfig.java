package com.welvivik.driverapp;

/**
 * Build switches (written by hand: there is no Gradle to generate it).
 */
public final class BuildConfig {
    /** Developer mode: debug logging and test shortcuts. Off in what is shipped and started. */
    public static final boolean IS_ON_DEVELOP = false;

    private BuildConfig() {
    }
}
