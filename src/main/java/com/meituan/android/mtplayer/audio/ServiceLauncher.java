/*
 * Sends a command action to MTAudioPlayerService as an explicit intent. The intent is started
 * through ForegroundHelper, so Android O and later use a foreground start.
 */
package com.meituan.android.mtplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

final class ServiceLauncher {
    static {
        PaladinResources.register("246609e87fc0215bef4b0c019b8199db");
    }

    public static void sendAction(@NonNull Context context, @NonNull String action) {
        // A null context is ignored despite the annotation, and the action string is not checked.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MTAudioPlayerService.class);
        intent.setPackage(context.getPackageName());

        intent.setAction(action);
        ForegroundHelper.startServiceCompat(context, intent);
    }
}
