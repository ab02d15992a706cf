/*
 * Play/pause toggle for the video control panel, where index 0 of the inherited image array is the
 * pause image and index 1 the play image. A click flips the status in the base class, which then
 * calls onStatusChanged here to start or pause the attached player. selfUpdate pulls the player's
 * real state back into the icon.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 播放暂停按钮
 */
public class PlayControlItem extends ToggleImageItem {

    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_PLAY = 1;

    public PlayControlItem(Context context) {
        super(context);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        // Falls back to 210 when the layout set no panelItemType, which leaves it at -1.
        return attributes.itemType == -1 ? 210 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            // Sets the field directly rather than going through onStatusChanged, so syncing the
            // icon never starts or pauses playback.
            currentStatus = attributes.controlPanelParent.getMediaPlayerControl().isPlaying() ? STATUS_PLAY : STATUS_PAUSE;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            if(status == STATUS_PLAY){
                // 通过点击播放
                attributes.controlPanelParent.getMediaPlayerControl().start(true, 2);
            }else {
                // 通过点击暂停
                attributes.controlPanelParent.getMediaPlayerControl().pause(true);
            }
        }
    }

    public boolean isPlaying() {
        return currentStatus == STATUS_PLAY;
    }
}
