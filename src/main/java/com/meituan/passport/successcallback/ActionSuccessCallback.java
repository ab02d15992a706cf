package com.meituan.passport.successcallback;

import android.support.v4.app.FragmentActivity;

/**
 * The default success of a sign-in by texted code: the code's action tells a sign-up (3) from a
 * sign-in, and the user is signed in with the matching type (300 sign-up, 200 code sign-in).
 */
public class ActionSuccessCallback extends DefaultSuccessCallback {

    public ActionSuccessCallback(FragmentActivity activity, int action) {
        super(activity, action == 3 ? 300 : 200);
    }
}
