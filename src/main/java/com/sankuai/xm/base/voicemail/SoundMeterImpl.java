package com.sankuai.xm.base.voicemail;

/**
 * The voice mail engine's microphone recorder (the legacy SDK's AMR recorder), whose level reads
 * at the recording sensitivity set for the process: a percentage of the microphone's level
 * (100 by default).
 */
public class SoundMeterImpl extends com.sankuai.xm.pub.voice.SoundMeterImpl {

    private static volatile int sensitivity = 100;

    public static void setSensitivity(int value) {
        sensitivity = value;
    }

    @Override
    public synchronized double getAmplitude() {
        return super.getAmplitude() * sensitivity / 100;
    }
}
