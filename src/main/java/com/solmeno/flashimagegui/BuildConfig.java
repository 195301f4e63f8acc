package com.solmeno.flashimagegui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
