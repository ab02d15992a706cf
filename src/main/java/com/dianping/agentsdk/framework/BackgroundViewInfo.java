package com.dianping.agentsdk.framework;

import android.view.View;

/** A section's background view and its height in pixels. */
public class BackgroundViewInfo {
    public View view;
    public int height;

    public BackgroundViewInfo(View view, int height) {
        this.view = view;
        this.height = height;
    }
}
