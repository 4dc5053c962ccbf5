package com.quavazo.batterystatusnotificationpro;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
