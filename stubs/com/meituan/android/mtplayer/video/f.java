package com.meituan.android.mtplayer.video;

import android.content.Context;

/**
 * Stand-in for the maker's media player SDK's audio player (absent here; short name as its
 * callers use it): the plain MediaPlayer-backed player of {@link g}, played in this process.
 */
public class f extends g {
    public f(Context context) {
        super(context);
    }
}
