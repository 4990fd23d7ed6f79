package com.prividex.music.equalizer;

/**
 * Project-wide build settings.
 */
public final class BuildConfig {
    /**
     * Whether this build is debuggable.
     */
    public static final boolean DEBUG = false;
}
