package com.meituan.android.yoda.fragment;

/**
 * Holds the VoiceFragment$3 instance, not the fragment, and calls focusConfirmCodeInput on it.
 */
final class VoiceFragment3Runnable implements Runnable {
    private final VoiceFragment$3 fragment;

    private VoiceFragment3Runnable(VoiceFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(VoiceFragment$3 fragment) {
        return new VoiceFragment3Runnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusConfirmCodeInput();
    }
}
