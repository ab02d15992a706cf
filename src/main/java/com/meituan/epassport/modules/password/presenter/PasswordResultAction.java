/*
 * Binds a FindPasswordPresenter, a part key and an account into an RxJava Action1. Each emitted
 * item is cast to BizApiResponse and passed, with the values captured at creation, to the
 * presenter's static handleResponse.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class PasswordResultAction implements Action1 {

    private final FindPasswordPresenter presenter;
    private final String account;
    private final String partKey;

    /**
     * Arguments come as partKey then account, the same order in which handleResponse receives
     * them.
     */
    private PasswordResultAction(FindPasswordPresenter presenter, String partKey, String account) {
        this.presenter = presenter;
        this.partKey = partKey;
        this.account = account;
    }

    public static Action1 create(FindPasswordPresenter presenter, String partKey, String account) {
        return new PasswordResultAction(presenter, partKey, account);
    }

    @Override
    public void call(Object bizApiResponse) {
        FindPasswordPresenter.handleResponse(this.presenter, partKey, account, (BizApiResponse) bizApiResponse);
    }
}
