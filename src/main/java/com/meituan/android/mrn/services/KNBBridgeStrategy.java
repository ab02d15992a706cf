package com.meituan.android.mrn.services;

import com.facebook.react.bridge.Callback;

/**
 * MRN's bridge to KNB (web-container) calls made from a page.
 */
public class KNBBridgeStrategy {

    /** A KNB call's JS callback with the id it was called with: the page's activity result goes back through it. */
    public static class CallbackWrapper {
        public final Callback callback;
        public final String callbackId;

        public CallbackWrapper(Callback callback, String callbackId) {
            this.callback = callback;
            this.callbackId = callbackId;
        }
    }
}
