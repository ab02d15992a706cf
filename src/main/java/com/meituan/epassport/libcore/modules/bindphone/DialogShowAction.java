/*
 * Wraps an EPassportAlreadyBindPhoneDialog in an RxJava Action1 through the static create factory,
 * so a subscription can drive the dialog's bind handler; a non-null value that is not Void fails
 * at the cast.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import rx.functions.Action1;

/**
 * Forwards each emitted value, cast to Void, to the dialog's onBindClick.
 */
final class DialogShowAction implements Action1 {

    private final EPassportAlreadyBindPhoneDialog dialog;

    private DialogShowAction(EPassportAlreadyBindPhoneDialog dialog) {
        this.dialog = dialog;
    }

    public static Action1 create(EPassportAlreadyBindPhoneDialog dialog) {
        return new DialogShowAction(dialog);
    }

    @Override
    public void call(Object value) {
        this.dialog.onBindClick((Void) value);
    }
}
