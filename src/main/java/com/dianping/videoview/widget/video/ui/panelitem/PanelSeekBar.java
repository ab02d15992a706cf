/*
 * Shows playback progress as a seek bar inside the control panel, and lets touches through only
 * while it is seekable. The constructor reads the item type from XML and loads the per-status
 * visibility tables into the shared attributes object. After setControlPanelParent attaches the
 * panel, onPanelStatusChanged, onFullscreenStatusChanged and setPanelItemVisibility all lead into
 * manageVisibility. selfUpdate pulls position and duration from the parent's media player control
 * to set the progress. drawableStateChanged resizes the thumb to its intrinsic size whenever its
 * drawable state changes.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

public class PanelSeekBar extends AppCompatSeekBar implements BasicControlPanelItem {

    /**
     * Checked on every touch event; when false, touches never reach the SeekBar's own handling.
     * The constructor sets it from the item type, and setSeekable can change it later.
     */
    protected boolean seekable = true;
    protected PanelItemAttributes attributes = new PanelItemAttributes(2000);

    static {
        b.a("52d3f724fd5e05264a06ad750e90fc10");
    }

    public PanelSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute indices follow this array's order, so index 2 is seekBarType; the two
        // visibility entries are read separately by loadVisibilitiesFromAttributeSet below.
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.panelItemVisibility,
                R.attr.panelItemVisibilityFullscreen,
                R.attr.seekBarType
        });
        // Falls back to type 300 when seekBarType is absent; getType returns this value unchanged.
        attributes.itemType = arr.getInt(2, 300);
        arr.recycle();
        // a seekBarType of 310 cannot be dragged
        seekable = (attributes.itemType == 310) ? false : true;

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: when not seekable the superclass is never called and false is returned,
        // so the bar neither moves nor consumes the gesture.
        return seekable && super.onTouchEvent(event);
    }

    @Override
    public int getType() {
        return attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {
        // Fullscreen state comes from the player control; without a parent or player control the
        // normal table is used.
        boolean isFullscreen = (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null)
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false;
        manageVisibility(newStatus, isFullscreen);
        // Entering IDLE sets the progress to zero, and it stays there until the next selfUpdate.
        if (newStatus == SimpleControlPanel.PanelStatus.IDLE) {
            setProgress(0);
        }
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean isFullscreen) {
        boolean[] visibilities = isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // The PanelStatus ordinal indexes the chosen table, so each table needs one entry per
        // status; hidden items use GONE and take no layout space.
        setVisibility(visibilities[panelStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibilitiesStr) {
        // The single string fills both the normal and the fullscreen table.
        attributes.loadVisibilitiesFromString(visibilitiesStr, visibilitiesStr);
        // Visibility is reapplied at once only when a panel is attached; otherwise the new tables
        // take effect on the next status or fullscreen change.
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

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            long duration = attributes.controlPanelParent.getMediaPlayerControl().getDuration();
            long position = attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition();
            // Progress is in thousandths of the duration, computed in long before the int cast so
            // position*1000 does not overflow int: position 30000 ms of 120000 ms gives
            // 30000*1000/120000 = 250. A zero or negative duration gives 0.
            setProgress(duration > 0 ? (int) (position * 100 * 10 / duration) : 0);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawableThumb = this.getThumb();
        if (drawableThumb != null && drawableThumb.isStateful()) {
            // keep the thumb at its intrinsic size, centered on its current bounds
            Rect rangeTmp = drawableThumb.getBounds();
            // The shift binds looser than the addition, so this is the midpoint of the bounds
            // minus half the intrinsic width: bounds 10..50 with intrinsic width 20 give left 30 -
            // 10 = 20 and right 40.
            int tempLeft = (rangeTmp.left + rangeTmp.right >> 1) - (drawableThumb.getIntrinsicWidth() >> 1);
            int tempTop = (rangeTmp.top + rangeTmp.bottom >> 1) - (drawableThumb.getIntrinsicHeight() >> 1);
            Rect realRect = new Rect(tempLeft, tempTop, tempLeft + drawableThumb.getIntrinsicWidth(), tempTop + drawableThumb.getIntrinsicHeight());
            drawableThumb.setBounds(realRect);
        }
    }
}
