package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK (absent here): its cloud text-to-speech engine. No speech
 * engine can be reached on this host: the synthesizer reports its start failed, and each text it
 * is asked to speak ends with an error, on the main thread, as the SDK calls back.
 */
public class SpeechSynthesizer {
    /** The SDK's code for an engine it cannot reach. */
    public static final int ERROR_ENGINE_NOT_REACHABLE = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_ENGINE_NOT_REACHABLE);
                }
            });
        }
        return synthesizer;
    }

    /** A null value clears them all when the key is "params", else that one parameter. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            if ("params".equals(key)) {
                parameters.clear();
            } else {
                parameters.remove(key);
            }
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(new SpeechError(ERROR_ENGINE_NOT_REACHABLE,
                        "speech engine (" + parameters.get("engine_type") + ") not reachable: \"" + text + "\""));
            }
        });
        return ERROR_ENGINE_NOT_REACHABLE;
    }
}
