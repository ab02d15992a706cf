/*
 * Treats each StatusWatcher event as a String and hands it to the voice fragment's
 * setSendButtonText.
 */
package com.meituan.android.yoda.fragment;

final class VoiceCountDownListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final VoiceFragment fragment;

    private VoiceCountDownListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(VoiceFragment fragment) {
        return new VoiceCountDownListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-String event throws ClassCastException here. A null event passes the cast as null.
        fragment.setSendButtonText((String) event);
    }
}
