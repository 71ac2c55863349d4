package com.quaririx.ilepoints;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
