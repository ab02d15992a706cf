/*
 * Abstract FrameLayout base for the player's video views. Its three constructors only forward to
 * FrameLayout's, so subclasses such as MeituanVideoView add the actual child views.
 */
package com.meituan.android.mtplayer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base container view for MT Player video views
 *
 */

public abstract class VideoView extends FrameLayout {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
