/*
 * Base class for two-state image buttons in the control panel. The constructor reads the initial
 * status, the item type and one image resource per state from XML, shows the image for the current
 * status, and registers itself as the click listener. A click cancels the panel's light-off
 * countdown, flips currentStatus, updates the image and calls onStatusChanged. Subclasses override
 * onStatusChanged to act on the player and call super so the optional OnStatusChangedListener is
 * still notified. Visibility follows the shared PanelItemAttributes tables, indexed by panel
 * status and fullscreen state.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * two-status item, base class of play, mute ...
 */
public abstract class ToggleImageItem extends ImageView implements View.OnClickListener, BasicControlPanelItem {

    public static final int STATUS_NEGATIVE = 0;
    public static final int STATUS_POSITIVE = 1;

    /**
     * Image resource for each state, indexed by STATUS_NEGATIVE and STATUS_POSITIVE; currentStatus
     * must stay 0 or 1 to index it.
     */
    protected int[] srcResIds = new int[2];
    protected PanelItemAttributes attributes = new PanelItemAttributes();
    protected int currentStatus;
    private OnStatusChangedListener onStatusChangedListener;

    public ToggleImageItem(Context context) {
        // Reads no attributes, sets no image and registers no click listener, so this form keeps
        // type -1, which getType reports as 200.
        super(context, null, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices below follow this array's order: 0 defaultStatus, 1 panelItemType, 4
        // srcNegative, 5 srcPositive; a missing image resource reads as 0.
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.defaultStatus,
                R.attr.panelItemType,
                R.attr.panelItemVisibility,
                R.attr.panelItemVisibilityFullscreen,
                R.attr.srcNegative,
                R.attr.srcPositive
        });
        srcResIds[STATUS_NEGATIVE] = arr.getResourceId(4, 0);
        srcResIds[STATUS_POSITIVE] = arr.getResourceId(5, 0);
        // Starts in the positive state unless defaultStatus gives another value.
        currentStatus = arr.getInteger(0, STATUS_POSITIVE);
        attributes.itemType = arr.getInteger(1, -1);
        arr.recycle();

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);

        setImageResource(srcResIds[currentStatus]);
        setOnClickListener(this);
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {
        boolean isFullscreen = (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null)
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false;
        manageVisibility(newStatus, isFullscreen);
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // Expects setControlPanelParent to have been called, because the parent's status is read
        // directly.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean isFullscreen) {
        boolean[] visibilities = isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        setVisibility(visibilities[panelStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibilitiesStr) {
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
    public int getType() {
        return attributes.itemType == -1 ? 200 : attributes.itemType;
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanelParent) {
        attributes.controlPanelParent = controlPanelParent;
    }

    @Override
    public void onClick(View v) {
        if (attributes.controlPanelParent != null) {
            attributes.controlPanelParent.cancelLightOffCountDown();
        }
        // Status and image change before onStatusChanged runs, so overrides already see the new
        // currentStatus.
        int nextPosition = currentStatus == STATUS_POSITIVE ? STATUS_NEGATIVE : STATUS_POSITIVE;
        if (nextPosition != currentStatus) {
            setCurrentStatus(nextPosition);
            onStatusChanged(currentStatus);
        }
    }

    /**
     * Changes the state and image only; it does not call onStatusChanged, so no listener or player
     * action follows.
     */
    public void setCurrentStatus(int status) {
        this.currentStatus = status;
        setImageResource(srcResIds[this.currentStatus]);
    }

    /**
     * Hook for subclasses; overrides call super so the listener is still notified.
     */
    protected void onStatusChanged(int status) {
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(this, status);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    public OnStatusChangedListener getOnStatusChangedListener() {
        return onStatusChangedListener;
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(ToggleImageItem item, int newStatus);
    }
}
