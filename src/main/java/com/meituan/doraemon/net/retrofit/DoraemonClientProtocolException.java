/*
 * Signals client-side protocol misuse as an IOException, so it travels the same checked-exception
 * paths as I/O failures. Build it with the message-taking constructor, which hands the text to
 * IOException.
 */
package com.meituan.doraemon.net.retrofit;

import com.meituan.android.paladin.b;

import java.io.IOException;

/**
 * client protocol usage error
 */
public class DoraemonClientProtocolException extends IOException {

    static {
        b.a("37fa0849aca5608b41c002fcd851a344");
    }

    public DoraemonClientProtocolException() {
        throw new RuntimeException("Stub!");
    }

    public DoraemonClientProtocolException(String detailMessage)
    {
        // The message is kept by IOException and returned by getMessage.
        super(detailMessage);
    }

    public DoraemonClientProtocolException(Throwable throwable) {
        throw new RuntimeException("Stub!");
    }

    public DoraemonClientProtocolException(String detailMessage, Throwable throwable) {
        throw new RuntimeException("Stub!");
    }
}
