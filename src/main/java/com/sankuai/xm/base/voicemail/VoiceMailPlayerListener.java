package com.sankuai.xm.base.voicemail;

import android.media.MediaPlayer;

/**
 * What the player of a voice mail tells: it is prepared, it played to its end, or it failed.
 */
public interface VoiceMailPlayerListener extends MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
}
