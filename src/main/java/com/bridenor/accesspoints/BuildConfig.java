package com.bridenor.accesspoints;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
