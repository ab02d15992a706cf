/*
 * Base for two-state image buttons on the video control panel. It keeps the current status (0 or
 * 1) and one image resource per status, both read from XML attributes, and flips between them on
 * each click. A flip updates the image first, then calls onStatusChanged, which subclasses
 * override to act on the player after the optional listener is notified. Visibility is looked up
 * from the PanelItemAttributes tables by panel status and fullscreen mode, and is recomputed when
 * either of these or the visibility strings change.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

/**
 * 切换两种图片显示
 */
public abstract class ToggleImageItem extends ImageView implements View.OnClickListener, BasicControlPanelItem {

    public static final int STATUS_NEGATIVE = 0;
    public static final int STATUS_POSITIVE = 1;

    /**
     * Indexed by status, so the status values 0 and 1 double as array indices.
     */
    protected int[] srcResIds = new int[2];
    protected PanelItemAttributes attributes = new PanelItemAttributes();
    protected int currentStatus;

    public ToggleImageItem(Context context) {
        super(context, null, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageItem);
        srcResIds[STATUS_NEGATIVE] = ta.getResourceId(R.styleable.ToggleImageItem_srcNegative, 0);
        srcResIds[STATUS_POSITIVE] = ta.getResourceId(R.styleable.ToggleImageItem_srcPositive, 0);
        // The defaultStatus attribute must be 0 or 1, since it indexes srcResIds a few lines
        // below; when the attribute is absent the item starts in the positive status.
        currentStatus = ta.getInteger(R.styleable.ToggleImageItem_defaultStatus, STATUS_POSITIVE);
        // -1 marks no type set; getType here and in subclasses then substitutes its own default.
        attributes.itemType = ta.getInteger(R.styleable.ToggleImageItem_panelItemType, -1);
        ta.recycle();

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
        setImageResource(srcResIds[currentStatus]);
        setOnClickListener(this);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus from, SimpleControlPanel.PanelStatus to) {
        // Reads fullscreen from the player, and uses false when no panel or player is attached.
        manageVisibility(from, attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean fullscreen) {
        boolean[] v = fullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // Each visibility array needs one entry per PanelStatus constant, looked up by ordinal;
        // false hides the item with GONE, so it takes no layout space.
        setVisibility(v[panelStatus.ordinal()] ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibilities, String fullScreenVisibilities) {
        attributes.loadVisibilitiesFromString(visibilities, fullScreenVisibilities);
        if(attributes.controlPanelParent != null){
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String visibilities) {
        // The same string drives both normal and fullscreen visibility; the result is applied at
        // once only when the item is already attached to a panel.
        attributes.loadVisibilitiesFromString(visibilities, visibilities);
        if(attributes.controlPanelParent != null){
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 200 : attributes.itemType;
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        this.attributes.controlPanelParent = panel;
    }

    @Override
    public void onClick(View v) {
        int nextStatus;
        if(attributes.controlPanelParent != null){
            // Every click stops the panel's pending light-off countdown; subclasses such as
            // VolumnItem may restart it in onStatusChanged.
            attributes.controlPanelParent.cancelLightOffCountDown();
        }
        nextStatus = currentStatus == STATUS_POSITIVE ? STATUS_NEGATIVE : STATUS_POSITIVE;
        if(nextStatus != currentStatus){
            // The image and field change before onStatusChanged, so the listener and subclass
            // overrides already see the new status.
            setCurrentStatus(nextStatus);
            onStatusChanged(currentStatus);
        }
    }

    public void setCurrentStatus(int status) {
        currentStatus = status;
        setImageResource(srcResIds[currentStatus]);
    }

    protected void onStatusChanged(int status) {
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(this, status);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        onStatusChangedListener = listener;
    }

    public OnStatusChangedListener getOnStatusChangedListener() {
        return onStatusChangedListener;
    }

    private OnStatusChangedListener onStatusChangedListener;

    public interface OnStatusChangedListener{

        void onStatusChanged(ToggleImageItem fullScreenButton, int newStatus);
    }
}
