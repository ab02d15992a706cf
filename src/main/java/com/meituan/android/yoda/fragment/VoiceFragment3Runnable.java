package com.meituan.android.yoda.fragment;

/**
 * Holds the VoiceSendCodeCallback instance, not the fragment, and calls focusConfirmCodeInput on it.
 */
final class VoiceFragment3Runnable implements Runnable {
    private final VoiceSendCodeCallback fragment;

    private VoiceFragment3Runnable(VoiceSendCodeCallback fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(VoiceSendCodeCallback fragment) {
        return new VoiceFragment3Runnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusConfirmCodeInput();
    }
}
