/*
 * Adapts a String ticket into a raw RxJava Func1. The ticket and the held AccountApi go to
 * TicketResumeHandler.requestWithTicket, and that call's result is returned unchanged.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;

import rx.functions.Func1;

final class AccountTicketFunc implements Func1 {

    private final AccountApi accountApi;

    private AccountTicketFunc(AccountApi accountApi) {
        this.accountApi = accountApi;
    }

    public static Func1 create(AccountApi accountApi) {
        return new AccountTicketFunc(accountApi);
    }

    @Override
    public Object call(Object o) {
        return TicketResumeHandler.requestWithTicket(accountApi, (String) o);
    }
}
