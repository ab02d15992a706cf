/*
 * TextView that takes part in the control panel, for example as plain text or as current, total or
 * remaining time, depending on the type read from XML. It keeps the usual PanelItemAttributes flag
 * tables. The panel attaches itself with setControlPanelParent, and status or fullscreen callbacks
 * set the view to VISIBLE or GONE from the flag for the current status ordinal. Setting text is
 * left to other code, since selfUpdate does nothing here.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelTextItem extends TextView implements BasicControlPanelItem {


    /**
     * Built with type 0. The constructor overwrites it with the XML value or -1.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes();

    public PanelTextItem(Context context) {
        this(context, null, 0);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelTextItem);
        // The default -1 equals ITEM_TYPE_NOT_ASSIGNED, so getType then reports TYPE_TEXT. The
        // time-text types 410 to 412 can only arrive through this attribute.
        attributes.itemType = typedArray.getInt(R.styleable.PanelTextItem_panelItemType, -1);
        typedArray.recycle();

        // Absent visibility attributes leave the text visible in every status.
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        // Any assigned type, including ones outside the text range, is returned unchanged.
        return attributes.itemType == ITEM_TYPE_NOT_ASSIGNED ? TYPE_TEXT : attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus preStatus, SimpleControlPanel.PanelStatus curStatus) {
        manageVisibility(preStatus, attributes.controlPanelParent != null && attributes.controlPanelParent
                .getMediaPlayerControl() != null
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        // The parent must already be attached, because its current panel status is read here.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen) {
        // The fullscreen table applies only when isFullscreen is true. Hidden text uses GONE, so
        // neighbouring views can take its space.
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
            // Updates take effect now if a parent is attached. Otherwise they take effect at the
            // next status or fullscreen callback.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String compactVisibilities
            , String compactVisibilitiesFullscreen) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
        if (attributes.controlPanelParent != null) {
            // Re-evaluates against the parent's live status and fullscreen flag after both tables
            // are reloaded.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        // Only stores the panel that the callbacks and setPanelItemVisibility read. It does not
        // recompute visibility.
        attributes.controlPanelParent = panel;
    }


    @Override
    public void selfUpdate() {

    }
}
