/*
 * Action1 that casts each emitted item to Void and hands it to _lambda$initEvent$144 on its
 * AccountLoginFragment.
 */
package com.meituan.epassport.modules.login.view;

import rx.functions.Action1;

final class InitEventVoidAction implements Action1 {
    private final AccountLoginFragment fragment;

    private InitEventVoidAction(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AccountLoginFragment fragment) {
        return new InitEventVoidAction(fragment);
    }

    /**
     * A non-null item of any other type fails the cast with ClassCastException.
     */
    @Override
    public void call(Object v) {
        fragment._lambda$initEvent$144((Void) v);
    }
}
