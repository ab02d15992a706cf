package com.meituan.epassport.modules.reset.account;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

/**
 * Lets a response through unless saving the current user is required and fails.
 */

final class ChangeAccountResultFunc implements Func1 {
    /**
     * Stateless, so one shared instance serves every request.
     */
    private static final ChangeAccountResultFunc INSTANCE = new ChangeAccountResultFunc();

    private ChangeAccountResultFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        // Any item that is not a BizApiResponse makes this cast throw ClassCastException.
        return ChangeAccountPresenter.canChangeAccount((BizApiResponse) o);
    }
}
