package com.obtevia.doodleclubpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
