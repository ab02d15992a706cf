/*
 * Action1 for a Void event stream that calls the fragment's onSecondViewEvent for each event; Void
 * events carry no data, so the value passed on is null.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import rx.functions.Action1;

final class ViewCreatedAction2 implements Action1 {

    private final EPassportWaiMaiVerifyFragment fragment;

    private ViewCreatedAction2(EPassportWaiMaiVerifyFragment fragment) {
        this.fragment = fragment;
    }
    public static Action1 create(EPassportWaiMaiVerifyFragment fragment) {
        return new ViewCreatedAction2(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onSecondViewEvent((Void) obj);
    }
}
