/*
 * When run, calls focusPhoneInput on the voice fragment it holds. The thread depends on whoever
 * runs it.
 */
package com.meituan.android.yoda.fragment;

final class VoiceParseArgumentsRunnable implements Runnable {
    private final VoiceFragment fragment;

    private VoiceParseArgumentsRunnable(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(VoiceFragment fragment) {
        return new VoiceParseArgumentsRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusPhoneInput();
    }
}
