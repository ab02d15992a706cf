/*
 * Requests transient audio focus on the music stream and forwards focus gains and losses to a
 * listener supplied by the caller. The AudioManager and the single focus listener registered with
 * the system live in static fields and are created lazily on the first request. Later requests
 * reuse them and only swap the callback they notify. abandonAudioFocus releases focus through that
 * same listener object and does nothing before the first request.
 */
package com.sankuai.xm.base.voicemail;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {

    /**
     * Taken from the context passed on the first call and reused for every later call.
     */
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Volatile so that the value most recently set by requestAudioFocus is the one seen when focus
     * changes are dispatched.
     */
    private static volatile AudioFocusListener focusCallback;

    static {
        com.meituan.android.paladin.b.a("522c1f9ca7c15f4fcd804125b54eccb5");
    }

    public static int requestAudioFocus(Context appContext, final AudioFocusListener listener) {
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // The focus listener is built only on the first call; it notifies the listener
        // passed on the most recent call.
        focusCallback = listener;
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Read once so the null check and the call both use the same listener, even if
                    // it is replaced in the meantime.
                    AudioFocusListener current = focusCallback;
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK://获得焦点
                            if (current != null) {
                                current.onFocusGained();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS://失去焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://瞬间丧失焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://失去焦点
                            if (current != null) {
                                current.onFocusLost();
                            }
                            break;
                    }
                }
            };
        }
        // Returns AudioManager's request result, such as AUDIOFOCUS_REQUEST_GRANTED; the callback
        // is already swapped even if the request fails.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Abandons focus with the same listener object that was registered, since focus is held per
     * listener.
     */
    public static void abandonAudioFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public interface AudioFocusListener {
        void onFocusGained();

        void onFocusLost();
    }

}
