/*
 * Play/pause toggle whose icon follows the player and whose taps control it. selfUpdate copies the
 * player's playing state into the icon. A tap, handled in ToggleImageItem, flips the status and
 * reaches onStatusChanged, which starts or pauses playback through the parent panel's media player
 * control. The light flag passed when starting comes from lightFlagWhenPlay or from
 * setDefaultLightFlag.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PlayControlItem extends ToggleImageItem {

    public static final int STATUS_PAUSE = ToggleImageItem.STATUS_NEGATIVE;
    public static final int STATUS_PLAY = ToggleImageItem.STATUS_POSITIVE;

    /**
     * Passed to start() when the user resumes play; it is 2 unless XML or setDefaultLightFlag sets
     * another value.
     */
    private int defaultLightFlag = 2;

    static {
        b.a("a8419b3010ce4412fa8dfeb10d59feda");
    }

    public PlayControlItem(Context context) {
        this(context, null, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs) {
        // Delegates to the three-argument constructor, which reads lightFlagWhenPlay into
        // defaultLightFlag.
        this(context, attrs, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.lightFlagWhenPlay
        });
        defaultLightFlag = arr.getInt(0, 2);
        arr.recycle();

    }

    @Override
    public int getType() {
        // Reports 210 when no panelItemType was given in XML.
        return attributes.itemType == -1 ? 210 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Sets the field and icon directly instead of going through onStatusChanged, so
            // syncing never calls start or pause on the player.
            currentStatus = attributes.controlPanelParent.getMediaPlayerControl().isPlaying() ? STATUS_PLAY : STATUS_PAUSE;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        // The listener is notified first, then the player is started or paused to match the status
        // the tap already applied.
        super.onStatusChanged(status);
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            if (status == STATUS_PLAY) {
                attributes.controlPanelParent.getMediaPlayerControl().start(true, defaultLightFlag);
            } else {
                attributes.controlPanelParent.getMediaPlayerControl().pause(true);
            }
        }
    }

    public boolean isPlaying() {
        // Answers from the item's own status, not by asking the player.
        return currentStatus == STATUS_PLAY;
    }

    public void setDefaultLightFlag(int defaultLightFlag) {
        this.defaultLightFlag = defaultLightFlag;
    }
}
