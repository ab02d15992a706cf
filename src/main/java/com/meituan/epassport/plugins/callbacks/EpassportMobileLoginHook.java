/*
 * Holds a single no-op callback for the WaiMai sign-up click, which a subclass overrides to act.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;

public class EpassportMobileLoginHook {

    static {
        b.a("a166213472025b9b55285761084f562e");
    }

    public void onWaimaiSignUpClickHook(FragmentActivity context) {

    }
}
