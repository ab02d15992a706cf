/*
 * Action1 for a Void event stream that calls the fragment's onFirstViewEvent for each event; Void
 * events carry no data, so the value passed on is null.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import rx.functions.Action1;

final class ViewCreatedAction1 implements Action1 {

    private final EPassportWaiMaiVerifyFragment fragment;

    private ViewCreatedAction1(EPassportWaiMaiVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportWaiMaiVerifyFragment fragment) {
        return new ViewCreatedAction1(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onFirstViewEvent((Void) obj);
    }
}
