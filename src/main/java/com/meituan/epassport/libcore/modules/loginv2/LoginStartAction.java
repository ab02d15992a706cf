/*
 * An RxJava Action1 that sends every event to the login fragment's onOtherLoginIconClick, cast to
 * Void, so the source must emit null or Void values.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import rx.functions.Action1;

final class LoginStartAction implements Action1 {
    private final EPassportLoginFragmentV2 fragment;

    private LoginStartAction(EPassportLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportLoginFragmentV2 fragment) {
        return new LoginStartAction(fragment);
    }

    @Override
    public void call(Object event) {
        fragment.onOtherLoginIconClick((Void) event);
    }
}
