/*
 * Turns a SimpleCallback signal into a call to resetCountDown on the voice fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class VoiceResetCountDownCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final VoiceFragment fragment;

    private VoiceResetCountDownCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback that is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(VoiceFragment fragment) {
        return new VoiceResetCountDownCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.resetCountDown();
    }
}
