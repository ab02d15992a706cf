/*
 * SeekBar that serves either as a draggable seek control or as a read-only progress display,
 * chosen by the seekBarType XML attribute. selfUpdate polls the media player control of the parent
 * panel and maps the playback position onto a 0..1000 progress value. When seekable is false,
 * touch input is ignored. Visibility uses the same per-status flag tables as the other panel
 * items. Progress resets to zero on a status callback whose previous status is IDLE.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelSeekBar extends AppCompatSeekBar implements BasicControlPanelItem {

    protected boolean seekable = true;
    /**
     * The type given here is replaced in the constructor by the value read from XML.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes(TYPE_RELATIVELAYOUT);

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelSeekBar);
        // Without the attribute the bar defaults to TYPE_SEEKBAR and stays draggable.
        attributes.itemType = typedArray.getInt(R.styleable.PanelSeekBar_seekBarType, TYPE_SEEKBAR);
        typedArray.recycle();

        // Only TYPE_PROGRESSBAR turns off touch seeking at construction. setSeekable can change
        // this later.
        seekable = attributes.itemType != TYPE_PROGRESSBAR;

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    public PanelSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public boolean isSeekable() {
        return seekable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!seekable) {
            // Returning false leaves the event unconsumed, so it goes to the parent views and the
            // thumb never moves from a touch.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public int getType() {
        // Returns the value read from XML as is, with no ITEM_TYPE_NOT_ASSIGNED fallback.
        return attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus preStatus, SimpleControlPanel.PanelStatus curStatus) {
        manageVisibility(preStatus, attributes.controlPanelParent != null && attributes.controlPanelParent
                .getMediaPlayerControl() != null
                ? attributes.controlPanelParent.getMediaPlayerControl().isFullscreen() : false);

        if (preStatus == SimpleControlPanel.PanelStatus.IDLE) {
            // Clears any progress left over from earlier playback when the callback's previous
            // status is IDLE.
            this.setProgress(0);
        }
    }

    @Override
    public void onFullscreenStatusChanged(boolean fullscreen) {
        // Reads the parent's status without a null check, so setControlPanelParent must come
        // first.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), fullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus curStatus, boolean isFullscreen) {
        // GONE removes the bar from layout. Each table has one entry per PanelStatus ordinal.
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
            // Applied immediately only when a parent exists. Otherwise the flags wait for the next
            // callback.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String compactVisibilities
            , String compactVisibilitiesFullscreen) {
        attributes.loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
        if (attributes.controlPanelParent != null) {
            // The two strings fill separate tables. Missing positions default to visible.
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel panel) {
        // selfUpdate needs this reference. Until it is set, selfUpdate does nothing.
        attributes.controlPanelParent = panel;
    }


    @Override
    public void selfUpdate() {
        // Both the panel and its media player control must be present, or the progress is left
        // unchanged.
        if (attributes.controlPanelParent != null) {
            if (attributes.controlPanelParent.getMediaPlayerControl() != null) {
                long duration = attributes.controlPanelParent.getMediaPlayerControl().getDuration();
                long curPos = attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition();

                // Long arithmetic keeps curPos*1000 from overflowing int. Example: duration 240000
                // and position 60000 give 60000*1000/240000 = 250. A duration of zero or less
                // yields 0 instead of a division by zero.
                this.setProgress(duration > 0 ? (int) (curPos * 1000 / duration) : 0);
            }
        }
    }
}
