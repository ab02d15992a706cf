package com.meituan.android.yoda.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Handler.Callback that sends each message to the slider fragment's handleErrorMessage, along with
 * the error captured at creation.
 */
final class SliderErrorHandler implements Handler.Callback {
    private final SliderDialogFragment fragment;
    private final com.meituan.android.yoda.retrofit.Error error;

    private SliderErrorHandler(SliderDialogFragment fragment, com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.error = error;
    }

    public static Handler.Callback create(SliderDialogFragment fragment, com.meituan.android.yoda.retrofit.Error error) {
        return new SliderErrorHandler(fragment, error);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Under the Handler contract, true marks the message as handled, so the Handler's own
        // handleMessage is skipped. False lets that method run as well.
        boolean result = fragment.handleErrorMessage(error, message);
        return result;
    }
}
