/*
 * Turns a SimpleCallback signal into a call to clearInputFocus on the voice fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class VoiceViewCreatedCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final VoiceFragment fragment;

    private VoiceViewCreatedCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback that is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(VoiceFragment fragment) {
        return new VoiceViewCreatedCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.clearInputFocus();
    }
}
