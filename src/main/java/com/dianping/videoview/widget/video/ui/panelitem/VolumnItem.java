/*
 * Mute toggle whose icon shows the player's mute state and whose taps mute or unmute the player
 * through the parent panel's media player control.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

public class VolumnItem extends ToggleImageItem {

    public static final int STATUS_MUTE = ToggleImageItem.STATUS_NEGATIVE;
    public static final int STATUS_SPEAK = ToggleImageItem.STATUS_POSITIVE;

    static {
        b.a("b5f94d62c6cf61b4e22b2dd8dd131d4e");
    }

    /**
     * Like ToggleImageItem's one-argument form, this constructor reads no XML attributes.
     */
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
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Syncs from the player without calling onStatusChanged, so reading the state never
            // sets mute.
            currentStatus = !attributes.controlPanelParent.getMediaPlayerControl().isMute() ? STATUS_SPEAK : STATUS_MUTE;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Status 0 is STATUS_MUTE, so the negative state mutes; afterwards the light-off
            // countdown that ToggleImageItem.onClick cancelled is started again.
            attributes.controlPanelParent.getMediaPlayerControl().setMute(status == 0, true);
            attributes.controlPanelParent.countDownTolightOff();
        }
    }
}
