/*
 * Handler.Callback holding an Error that is fixed at creation. Each message goes, with that Error,
 * to onErrorMessage on the fragment.
 */
package com.meituan.android.yoda.fragment;

import android.os.Handler;
import android.os.Message;

import com.meituan.android.yoda.retrofit.Error;

final class NineDiagramErrorHandlerCallback implements Handler.Callback {
    private final NineDiagramDialogFragment fragment;
    private final Error error;

    private NineDiagramErrorHandlerCallback(NineDiagramDialogFragment fragment, Error error) {
        this.fragment = fragment;
        this.error = error;
    }

    public static Handler.Callback create(NineDiagramDialogFragment fragment, Error error) {
        return new NineDiagramErrorHandlerCallback(fragment, error);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The fragment's boolean is returned unchanged. On an Android Handler, true marks the
        // message handled and skips the handler's own handleMessage.
        return this.fragment.onErrorMessage(this.error, message);
    }
}
