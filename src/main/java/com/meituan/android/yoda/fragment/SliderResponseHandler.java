package com.meituan.android.yoda.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Handler.Callback that sends each message to the slider fragment's handleDismissMessage.
 */
final class SliderResponseHandler implements Handler.Callback {
    private final SliderDialogFragment fragment;

    private SliderResponseHandler(SliderDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Handler.Callback create(SliderDialogFragment fragment) {
        return new SliderResponseHandler(fragment);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Under the Handler contract, true marks the message as handled and skips the Handler's
        // own handleMessage. False lets it run.
        boolean result = fragment.handleDismissMessage(message);
        return result;
    }
}
