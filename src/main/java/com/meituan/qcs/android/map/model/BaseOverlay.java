/*
 * Base for map overlays that keep their visibility flag locally and report selection changes and
 * removal to the OverlayManager given at construction; with a null manager both reports are
 * dropped silently.
 */
package com.meituan.qcs.android.map.model;

import com.meituan.qcs.android.map.business.OverlayManager;
import com.meituan.qcs.android.map.interfaces.Marker2;

/**
 * QcsMap overlay base class
 */
public abstract class BaseOverlay implements Marker2 {
    private OverlayManager callback;
    /**
     * Starts false and is never pushed to the manager; only setVisible changes it.
     */
    private boolean visible = false;

    public BaseOverlay(OverlayManager callback) {
        this.callback = callback;
    }

    @Override
    public void notifyVisibility(boolean selected) {
        if (callback != null) {
            callback.updateSelection(this, selected);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void clear() {
        if (callback != null) {
            callback.onMarkerRemoved(this);
        }
    }
}
