/*
 * ImageView that shows or hides itself according to the control-panel status. The constructor
 * reads an optional type and the visibility flags from XML into a PanelItemAttributes. The panel
 * then attaches itself through setControlPanelParent. Status and fullscreen callbacks call
 * manageVisibility, which looks up the flag for the status ordinal in the normal or fullscreen
 * table. Visibility set from code replaces the XML flags and is applied at once when a parent is
 * attached.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelImageItem extends ImageView implements BasicControlPanelItem {

    protected PanelItemAttributes attributes = new PanelItemAttributes();

    public PanelImageItem(Context context) {
        this(context, null, 0);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelImageItem);
        // A missing attribute yields ITEM_TYPE_NOT_ASSIGNED, so getType falls back to
        // TYPE_IMAGE_ITEM. Subclasses such as the button use the same fallback with their own
        // default.
        attributes.itemType = typedArray.getInt(R.styleable.PanelImageItem_panelItemType, ITEM_TYPE_NOT_ASSIGNED);
        typedArray.recycle();

        // If the visibility attribute is absent, the item stays visible in every status.
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        return attributes.itemType == ITEM_TYPE_NOT_ASSIGNED ? TYPE_IMAGE_ITEM : attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus preStatus, SimpleControlPanel.PanelStatus curStatus) {
        manageVisibility(preStatus, attributes.controlPanelParent != null && attributes.controlPanelParent
                .getMediaPlayerControl() != null
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        // setControlPanelParent must have been called first, because the parent's current status
        // is read here.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    /**
     * Just use the given visibility for all panelStatus.
     *
     * @param compactVisibilities charSequences containing 0 or 1, repesenting gone or visible.
     */
    @Override
    public void setPanelItemVisibility(String compactVisibilities) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilities);
        // With no parent, the flags are only stored. They take effect on the next status or
        // fullscreen callback.
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String compactVisibilities, String compactVisibilitiesFullscreen) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen) {
        // Uses GONE rather than INVISIBLE, so a hidden item also gives up its layout space. The
        // ordinal indexes arrays sized to PanelStatus.values().
        this.setVisibility(isFullscreen ? attributes.fullscreenVisibilities[curStatus
                .ordinal()] ? VISIBLE : GONE
                : attributes.visibilities[curStatus
                .ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        attributes.controlPanelParent = panel;
    }

    @Override
    public void selfUpdate() {

    }
}
