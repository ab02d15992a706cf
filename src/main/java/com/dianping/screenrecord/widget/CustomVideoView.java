package com.dianping.screenrecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The upload screen's preview player: a VideoView that tells its PlayListener each time playback
 * starts, so the screen can take the first-frame mask away.
 */
public class CustomVideoView extends VideoView {

    public interface PlayListener {
        void start();
    }

    private PlayListener playListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void start() {
        super.start();
        if (playListener != null) {
            playListener.start();
        }
    }
}
