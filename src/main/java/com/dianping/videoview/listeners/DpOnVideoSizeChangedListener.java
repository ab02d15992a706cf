package com.dianping.videoview.listeners;

/**
 * Callback invoked when the decoded video size changes.
 */
public interface DpOnVideoSizeChangedListener {
    void onVideoSizeChanged(int videoWidth, int videoHeight, int pixelWidthHeightRatioNum, int pixelWidthHeightRatioDen);
}
