package com.meituan.android.mtplayer.audio;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * The media session of the audio service (lock screen and media buttons): it shows the playing
 * audio's metadata, and its callback (also used by the notification's buttons) turns play and
 * pause into the service's own start and pause actions.
 */
public class MediaSessionHelper {
    private final Context context;
    private MediaSessionCompat session;

    final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            ServiceLauncher.sendAction(context, "MUSIC_ACTICON_START");
        }

        @Override
        public void onPause() {
            ServiceLauncher.sendAction(context, "MUSIC_ACTICON_PAUSE");
        }
    };

    public MediaSessionHelper(Context context) {
        this.context = context;
        session = new MediaSessionCompat(context, "MTAudioPlayerService");
        session.setCallback(sessionCallback);
        session.setActive(true);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        if (session != null) {
            session.setMetadata(metadata);
        }
    }

    public void release() {
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
    }
}
