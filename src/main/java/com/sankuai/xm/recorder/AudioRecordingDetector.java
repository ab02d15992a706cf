/*
 * Reports whether the system audio service lists any active recording configuration; the answer is
 * false when there is no context or no service, or when the device is older than SDK 24.
 */
package com.sankuai.xm.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.sankuai.xm.base.util.CollectionUtils2;

import java.util.List;

/**
 * Android 7.0（SDK 24）开始支持该API
 */
public class AudioRecordingDetector {

    static {
        com.meituan.android.paladin.b.a("ba50e3f900ce8a2827c895dc556d8e01");
    }

    public static boolean isRecordingActive(Context context) {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // getActiveRecordingConfigurations exists only from SDK 24 (N), so older devices skip
            // the query and fall through to false.
            if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<AudioRecordingConfiguration> configurations = am.getActiveRecordingConfigurations();
                // Any non-empty list counts as recording in progress.
                return !CollectionUtils2.isEmpty(configurations);
            }
        }
        return false;
    }
}
