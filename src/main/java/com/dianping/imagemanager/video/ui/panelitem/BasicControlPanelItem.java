/*
 * Contract that every control-panel widget implements. A widget reports a numeric type, reacts to
 * panel status and fullscreen changes, keeps visibility rules for each panel status, and can
 * refresh itself from its parent panel. Type codes are grouped by hundreds for each widget family:
 * image, toggle, seek and text. Layouts use 1000 and 2000.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public interface BasicControlPanelItem extends SimpleControlPanel.PanelStatusListener {
    public static final int TYPE_LINEARLAYOUT = 1000;
    public static final int TYPE_RELATIVELAYOUT = 2000;

    public static final int TYPE_IMAGE_ITEM = 100;
    public static final int TYPE_IMAGE_BUTTON = 110;
    public static final int TYPE_PLAY_BUTTON = 111;

    public static final int TYPE_TOGGLE_IMAGE = 200;
    public static final int TYPE_PLAY_CONTROL = 210;
    public static final int TYPE_FULLSCREEN = 220;
    public static final int TYPE_VOLUMN = 230;

    public static final int TYPE_SEEKBAR = 300;
    public static final int TYPE_KEY_POINT_SEEKBAR = 301;
    public static final int TYPE_PROGRESSBAR = 310;

    public static final int TYPE_TEXT = 400;
    public static final int TYPE_TIMETEXT_CURRENT = 410;
    public static final int TYPE_TIMETEXT_TOTAL = 411;
    public static final int TYPE_TIMETEXT_REMAIN = 412;

    /**
     * Sentinel returned when XML gave no type. The implementations then fall back to their own
     * default type.
     */
    public static final int ITEM_TYPE_NOT_ASSIGNED = -1;

    public int getType();

    public void onFullscreenStatusChanged(boolean fullscreen);

    /**
     * Takes one string of '1' and '0' flags, one per panel status, and the implementations apply
     * it to both normal and fullscreen mode.
     */
    public void setPanelItemVisibility(String compactVisibilities);

    public void setPanelItemVisibility(String visibilities, String visibilitiesFullscreen);

    public void setControlPanelParent(SimpleControlPanel parent);

    public void selfUpdate();

    /**
     * Implementations look up the flag for the ordinal of curStatus in the normal or the
     * fullscreen table. They then set the view to VISIBLE or GONE.
     */
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen);
}
