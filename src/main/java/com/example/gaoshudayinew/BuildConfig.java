package com.example.gaoshudayinew;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
