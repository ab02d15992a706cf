/*
 * Fail-fast argument checks: each returns quietly when its condition holds and otherwise throws
 * NullPointerException or IllegalArgumentException with the message given. checkNotNull hands its
 * argument back, so the check can sit inside an assignment, as in HttpUrlSource's constructor.
 */
package com.dianping.videoview.cache;

/**
 * Argument checks of the video proxy cache.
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

    static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
