package com.meituan.android.mtplayer.video.proxy;

/**
 * Argument checks of the proxy cache's settings.
 */
final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
