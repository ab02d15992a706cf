/*
 * RelativeLayout container that toggles its own visibility, and that of everything inside it, from
 * the per-status flag tables in PanelItemAttributes. The type is always TYPE_RELATIVELAYOUT. XML
 * supplies the normal and fullscreen visibility strings in the constructor. After
 * setControlPanelParent, the panel's status and fullscreen callbacks drive manageVisibility.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelRelativeLayout extends RelativeLayout implements BasicControlPanelItem {

    /**
     * The type is fixed here; XML cannot override it.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes(TYPE_RELATIVELAYOUT);

    public PanelRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public PanelRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelRelativeLayout(Context context, @Nullable AttributeSet attrs
            , int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // When no visibility attributes are given, the container is visible in every status.
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        return TYPE_RELATIVELAYOUT;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus preStatus, SimpleControlPanel.PanelStatus curStatus) {
        manageVisibility(preStatus, attributes.controlPanelParent != null &&
                attributes.controlPanelParent
                        .getMediaPlayerControl() != null
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        // The parent is dereferenced without a check, so the panel has to be attached before this
        // callback arrives.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen) {
        // Picks the fullscreen or normal table, then the entry at the status ordinal. true becomes
        // VISIBLE and false becomes GONE.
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
        if (attributes.controlPanelParent != null) {
            // Applies the new flags at once only when attached. Otherwise they are kept until the
            // next status or fullscreen callback.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String compactVisibilities
            , String compactVisibilitiesFullscreen) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
        if (attributes.controlPanelParent != null) {
            // Normal and fullscreen strings are parsed separately. Positions either string does
            // not cover stay visible.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        // Stores the panel that later callbacks and selfUpdate read.
        attributes.controlPanelParent = panel;
    }


    @Override
    public void selfUpdate() {

    }
}
