package com.meituan.passport.utils;

import android.support.v4.app.FragmentActivity;

/**
 * A failed face-collect offer query after a sign-in: the face check session it may have left is
 * dropped, so the next sign-in asks afresh.
 */
final class FaceCollectFailureHandler {

    private FaceCollectFailureHandler() {
    }

    static void handle(FragmentActivity activity) {
        SessionUtils.clearSession(activity);
    }
}
