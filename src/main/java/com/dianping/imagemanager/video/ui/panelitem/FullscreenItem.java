/*
 * Toggle image that mirrors the player's fullscreen state and also drives it. Its two statuses
 * index srcResIds. selfUpdate and the fullscreen callback read the state from the parent panel. A
 * toggle routed through onStatusChanged pushes the new state to the media player control and
 * restarts the panel's light-off countdown.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FullscreenItem extends ToggleImageItem {

    public FullscreenItem(Context context) {
        super(context);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        return attributes.itemType == ITEM_TYPE_NOT_ASSIGNED ? TYPE_FULLSCREEN : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null) {
            // The status value 0 or 1 is used directly as an index into srcResIds, so that array
            // needs at least two entries.
            currentStatus = attributes.controlPanelParent.isFullscreen() ? STATUS_FULLSCREEN : STATUS_MINIFY;
            this.setImageResource(srcResIds[currentStatus]);
        }
    }

    public static final int STATUS_MINIFY = 0;
    public static final int STATUS_FULLSCREEN = 1;


    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        super.onFullscreenStatusChanged(fullscreen);
        if (attributes.controlPanelParent != null) {
            setCurrentStatus(attributes.controlPanelParent.isFullscreen() ? STATUS_FULLSCREEN : STATUS_MINIFY);
            // Calls the parent class's onStatusChanged and skips this class's override. Syncing to
            // a fullscreen change therefore does not call setFullscreenEnabled or
            // countDownTolightOff again.
            super.onStatusChanged(currentStatus);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        if (attributes.controlPanelParent != null) {
            if (attributes.controlPanelParent.getMediaPlayerControl() != null)
            {
                // Both calls need the media player control. Without it, only super.onStatusChanged
                // runs for a toggle.
                attributes.controlPanelParent.getMediaPlayerControl().setFullscreenEnabled(status == STATUS_FULLSCREEN);
                attributes.controlPanelParent.countDownTolightOff();
            }
        }
    }
}
