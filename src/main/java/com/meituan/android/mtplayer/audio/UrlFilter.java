package com.meituan.android.mtplayer.audio;

/**
 * Keeps the media session of the audio that plays now, for the process to reach.
 */
public final class UrlFilter {
    private static final UrlFilter INSTANCE = new UrlFilter();

    private MediaSessionHelper mediaSessionHelper;

    public static UrlFilter getInstance() {
        return INSTANCE;
    }

    public void setMediaSessionHelper(MediaSessionHelper helper) {
        mediaSessionHelper = helper;
    }
}
