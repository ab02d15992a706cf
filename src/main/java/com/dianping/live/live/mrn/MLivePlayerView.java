package com.dianping.live.live.mrn;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The view a live stream plays in: the live player draws into it (the pre-live screen's
 * live_pre_play_view, and the player the live pages control).
 */
public class MLivePlayerView extends TXCloudVideoView {

    public MLivePlayerView(Context context) {
        super(context);
    }

    public MLivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
