package com.jalromex.mrandroidbridge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
