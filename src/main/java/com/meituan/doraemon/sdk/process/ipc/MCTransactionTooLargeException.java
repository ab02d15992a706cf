/*
 * Unchecked exception with an optional detail message, adding no fields or behaviour to
 * RuntimeException.
 */
package com.meituan.doraemon.sdk.process.ipc;

import com.meituan.android.paladin.b;

public class MCTransactionTooLargeException extends RuntimeException {
    static {
        b.a("e4bf78b3d009a8354dee1f2f607362ab");
    }

    public MCTransactionTooLargeException() {
    }

    public MCTransactionTooLargeException(String detailMessage) {
        super(detailMessage);
    }
}
