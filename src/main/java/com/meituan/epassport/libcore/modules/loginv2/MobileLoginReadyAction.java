/*
 * An RxJava Action1 that sends every event to the mobile login fragment's onVoiceVerifyClick, cast
 * to Void, so the source must emit null or Void values.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import rx.functions.Action1;

final class MobileLoginReadyAction implements Action1 {
    private final EPassportMobileLoginFragmentV2 fragment;

    private MobileLoginReadyAction(EPassportMobileLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportMobileLoginFragmentV2 fragment) {
        return new MobileLoginReadyAction(fragment);
    }

    @Override
    public void call(Object event) {
        fragment.onVoiceVerifyClick((Void) event);
    }
}
