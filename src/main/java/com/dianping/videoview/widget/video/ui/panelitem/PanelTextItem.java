/*
 * Base text view for control panel items, using the same visibility handling as the other panel
 * items. The constructor reads panelItemType (default -1) from XML and passes the visibility
 * attributes to PanelItemAttributes. setControlPanelParent stores the owning panel, which the
 * status and fullscreen callbacks and setPanelItemVisibility then read to pick a visibility table.
 * selfUpdate does nothing here; TimeTextItem overrides it to refresh its text.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

/**
 * extends TextView and implements BasicControlPanelItem
 * for text contents in control panel
 */

public class PanelTextItem extends TextView implements BasicControlPanelItem {

    protected PanelItemAttributes attributes = new PanelItemAttributes();

    static {
        b.a("8214bb06c2aeb441b76a15c47adc56e8");
    }

    public PanelTextItem(Context context) {
        this(context, null);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.panelItemType,
                R.attr.panelItemVisibility,
                R.attr.panelItemVisibilityFullscreen
        });
        // -1 marks an unset type; getType maps it to 400.
        attributes.itemType = arr.getInt(0, -1);
        arr.recycle();

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 400 : attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {
        // Without a parent or player control the item falls back to the normal visibility table.
        boolean isFullscreen = (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null)
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false;
        manageVisibility(newStatus, isFullscreen);
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // Expects setControlPanelParent to have been called, because the parent's panel status is
        // read without a check.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean isFullscreen) {
        boolean[] visibilities = isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // The PanelStatus ordinal indexes the chosen table, so each table must hold one entry per
        // status.
        setVisibility(visibilities[panelStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibilitiesStr) {
        // The same string fills both the normal and the fullscreen table; the view is refreshed at
        // once only when a parent is attached.
        attributes.loadVisibilitiesFromString(visibilitiesStr, visibilitiesStr);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String visibilitiesStr, String fullscreenVisibilitiesStr) {
        attributes.loadVisibilitiesFromString(visibilitiesStr, fullscreenVisibilitiesStr);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanelParent) {
        attributes.controlPanelParent = controlPanelParent;
    }

    /**
     * A plain text item pulls nothing from the player; subclasses that show live values override
     * this.
     */
    @Override
    public void selfUpdate() {

    }
}
