package com.valvodex.app.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
