package de.talmelin.apps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
