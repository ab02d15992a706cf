/*
 * Action1 that casts each emitted item to Void and passes it to _lambda$initEvent$145 on the
 * AccountLoginFragment given to create.
 */
package com.meituan.epassport.modules.login.view;

import rx.functions.Action1;

final class InitEventSecondVoidAction implements Action1 {
    private final AccountLoginFragment fragment;

    private InitEventSecondVoidAction(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AccountLoginFragment fragment) {
        return new InitEventSecondVoidAction(fragment);
    }

    /**
     * Any non-null item that is not a Void fails the cast with ClassCastException.
     */
    @Override
    public void call(Object v) {
        fragment._lambda$initEvent$145((Void) v);
    }
}
