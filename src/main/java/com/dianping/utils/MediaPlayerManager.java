/*
 * Plays a sound resource a given number of times through one static MediaPlayer, owned by a lazily
 * created singleton. Starting a new sound releases the previous player. The completion listener
 * replays the sound until the count is reached, then releases the player and sets it to null.
 */
package com.dianping.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.meituan.android.paladin.b;

public class MediaPlayerManager {

	private static MediaPlayerManager mediaPlayerManager;

	private static MediaPlayer mp;

	/**
	 * With this default count, startPlay plays the sound twice.
	 */
	private static int DEFAULR_REPEAT_COUNT = 2;

	static {
		b.a("7a380e4cbdf64e8c971c9eb7f3912751");
	}

	public static synchronized MediaPlayerManager getInstance() {
		if (mediaPlayerManager == null) {
			mediaPlayerManager = new MediaPlayerManager();
		}
		return mediaPlayerManager;
	}

	protected MediaPlayerManager() {

	}

	public void startPlay(Context context, int resourceId) {
		startPlayRepeat(context, resourceId, DEFAULR_REPEAT_COUNT);
	}

	public void startPlayRepeat(Context context, int resourceId, final int repeatCount) {

		if(mp != null) {
			mp.release();
		}
		mp = MediaPlayer.create(context, resourceId);

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			int playTimes = 1;

			@Override
			public void onCompletion(MediaPlayer mp) {
				// playTimes starts at 1 for the first run. With repeatCount 2, the first
				// completion restarts playback and the second releases the player. A repeatCount
				// of 1 or less plays the sound once.
				if (playTimes < repeatCount) {
					MediaPlayerManager.mp.start();
					playTimes++;
				} else {

					MediaPlayerManager.mp.release();
					MediaPlayerManager.mp = null;
				}

			}
		});

		mp.start();
	}

	public void stopPLay() {
		if (mp != null && mp.isPlaying()) {
			// stop leaves the player allocated, and it is released when the next sound starts.
			mp.stop();
		}
	}

}
