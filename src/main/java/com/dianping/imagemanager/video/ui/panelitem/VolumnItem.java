/*
 * Mute toggle for the video control panel, where status 0 shows the mute image and status 1 the
 * sound image. Clicks mute or unmute the attached player through onStatusChanged, and selfUpdate
 * redraws the icon from the player's mute state.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 静音与播放的按钮
 */
public class VolumnItem extends ToggleImageItem {

    public static final int STATUS_MUTE = 0;  // 静音
    public static final int STATUS_SPEAK = 1; // 说话

    public VolumnItem(Context context) {
        super(context);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 230 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            // Writes the field directly, so syncing the icon never calls setMute.
            currentStatus = attributes.controlPanelParent.getMediaPlayerControl().isMute() ? STATUS_MUTE : STATUS_SPEAK;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            attributes.controlPanelParent.getMediaPlayerControl().setMute(status == STATUS_MUTE, true);
            // Restarts the light-off countdown that the base onClick cancelled, so the panel can
            // dim again after a mute change.
            attributes.controlPanelParent.countDownTolightOff();
        }
    }
}
