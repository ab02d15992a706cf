/*
 * LinearLayout container that shows or hides itself, and with it every child view, according to
 * the panel status. It uses the same PanelItemAttributes flag tables as the single-widget items.
 * Its type is fixed: XML supplies only visibility flags. The panel attaches through
 * setControlPanelParent, and status or fullscreen callbacks then pick the flag for the current
 * status ordinal.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelLinearLayout extends LinearLayout implements BasicControlPanelItem {

    /**
     * The type is set here and never read from XML, unlike the image and text items.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes(TYPE_LINEARLAYOUT);

    public PanelLinearLayout(Context context) {
        this(context, null, 0);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without visibility attributes, the layout is visible in every status.
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }


    @Override
    public int getType() {
        return TYPE_LINEARLAYOUT;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus preStatus, SimpleControlPanel.PanelStatus curStatus) {
        manageVisibility(preStatus, attributes.controlPanelParent != null && attributes.controlPanelParent
                .getMediaPlayerControl() != null
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        // Reads the parent's status directly, so setControlPanelParent must come before any
        // fullscreen callback.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen) {
        // GONE collapses the whole row of children. The flag tables are indexed by the PanelStatus
        // ordinal.
        this.setVisibility(isFullscreen ? attributes.fullscreenVisibilities[curStatus
                .ordinal()] ? VISIBLE : GONE
                : attributes.visibilities[curStatus
                .ordinal()] ? VISIBLE : GONE);
    }

    /**
     * Just use the given visibility for all panelStatus.
     *
     * @param compactVisibilities charSequences containing 0 or 1, repesenting gone or visible.
     */
    @Override
    public void setPanelItemVisibility(String compactVisibilities) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilities);
        // Both modes get the same flags. They are applied now only when a parent is attached;
        // otherwise they wait for the next callback.
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    /**
     * @param compactVisibilities           visibilities of this item in differenct status of normal mode of videoplayer
     * @param compactVisibilitiesFullscreen visibilities of this in fullscreen mode.
     */
    @Override
    public void setPanelItemVisibility(String compactVisibilities
            , String compactVisibilitiesFullscreen) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
        if (attributes.controlPanelParent != null) {
            // Re-evaluates with the parent's current status and fullscreen state, so a change made
            // while the panel is shown takes effect immediately.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        // Only stores the reference; the current visibility is not recomputed here.
        attributes.controlPanelParent = panel;
    }

    @Override
    public void selfUpdate() {

    }
}
