package com.brivaren.samecitybusiness;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
