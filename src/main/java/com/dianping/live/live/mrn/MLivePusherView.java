package com.dianping.live.live.mrn;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The view the live pusher shows its camera preview in (the live pages' pusher component).
 */
public class MLivePusherView extends TXCloudVideoView {

    public MLivePusherView(Context context) {
        super(context);
    }

    public MLivePusherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
