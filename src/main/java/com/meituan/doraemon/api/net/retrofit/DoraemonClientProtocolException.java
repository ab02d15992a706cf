/*
 * An IOException type for reply data that does not follow the expected HTTP form, thrown where
 * such replies are detected.
 */
package com.meituan.doraemon.api.net.retrofit;

import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;

/**
 * 非标准Http返回数据
 */
public class DoraemonClientProtocolException extends IOException {
    static {
        PaladinResources.record("d94162dffeba1796264a1c28803bd61c");
    }

    public DoraemonClientProtocolException() {
        throw new RuntimeException("Stub!");
    }

    /**
     * The only constructor that builds an instance; it passes the message to IOException, so
     * getMessage returns it.
     */
    public DoraemonClientProtocolException(String detailMessage) {
        super(detailMessage);
    }

    public DoraemonClientProtocolException(Throwable throwable) {
        throw new RuntimeException("Stub!");
    }

    public DoraemonClientProtocolException(String detailMessage, Throwable throwable) {
        throw new RuntimeException("Stub!");
    }
}
