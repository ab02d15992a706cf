/*
 * Wraps recordVerifyResult as the Func2 that PasswordSmsPresenter registers as a Yoda response
 * callback.
 */
package com.meituan.epassport.modules.password.presenter;

import rx.functions.Func2;

final class PasswordSmsResultFunc implements Func2 {
    private final PasswordSmsPresenter presenter;
    private PasswordSmsResultFunc(PasswordSmsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func2 of(PasswordSmsPresenter presenter) {
        return new PasswordSmsResultFunc(presenter);
    }

    @Override
    public Object call(Object requestCode, Object responseCode) {
        // Both arguments are cast to String and stored as request_code and response_code, then the
        // SMS is sent again.
        return presenter.recordVerifyResult((String) requestCode, (String) responseCode);
    }
}
