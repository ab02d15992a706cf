/*
 * Wraps a ticket into a raw RxJava Func2. Its two String arguments become the remaining parameters
 * of the verify API's getPageData request.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.utils.ApiProvider;

import rx.functions.Func2;

final class PageDataFunc implements Func2 {

    private final String ticket;

    private PageDataFunc(String ticket) {
        this.ticket = ticket;
    }

    public static Func2 create(String ticket) {
        return new PageDataFunc(ticket);
    }

    @Override
    public Object call(Object o, Object o2) {
        return ApiProvider.getVerifyApi().getPageData(ticket, (String) o, (String) o2);
    }
}
