/*
 * Holds only the fragment, so every message takes the same path into the fragment, whatever its
 * what or payload.
 */
package com.meituan.android.yoda.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Handler.Callback that hands each message to onResponseMessage.
 */
final class NineDiagramResponseCallback implements Handler.Callback {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramResponseCallback(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Handler.Callback create(NineDiagramDialogFragment fragment) {
        return new NineDiagramResponseCallback(fragment);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The fragment's result is returned unchanged; true stops the Handler from running its own
        // handleMessage.
        return this.fragment.onResponseMessage(message);
    }
}
