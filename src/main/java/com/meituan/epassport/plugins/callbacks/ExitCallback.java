/*
 * Two empty void hooks, one for leaving the flow and one for tapping sign-up; nothing is returned,
 * so a subclass acts only through side effects.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class ExitCallback {

    static {
        PaladinResources.register("a166213472025b9b55285761084f562e");
    }

    /**
     * callback of exiting
     *
     * @param activity the host activity
     */
    public void onExit(FragmentActivity activity) {

    }

    public void onSignUpClick(FragmentActivity activity) {
    }
}
