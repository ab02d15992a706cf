/*
 * Keeps a reference to one selected overlay and keeps overlay flags and the MarkerSelectListener
 * in step as the selection changes. select and updateSelection fire onSelected and onDeselected,
 * while setSelected changes flags and fires only onDeselected. Map clicks and camera events drop
 * the current selection unless the selector is disabled.
 */
package com.meituan.qcs.android.map.business;

import com.meituan.qcs.android.map.interfaces.QcsMap;

public class MarkerSelector {
    /**
     * The tracked selection, or null. It is matched with equals, not identity.
     */
    com.meituan.qcs.android.map.model.BaseOverlay selectedMarker = null;
    QcsMap.MarkerSelectListener markerSelectListener;
    /**
     * When false, map clicks and camera events leave the selection alone, while explicit select
     * and deselect calls still work.
     */
    boolean enabled = true;

    static {
        com.meituan.android.paladin.b.a("2446742fc8aafd04f2dcd9904165e931");
    }

    /**
     * Flags the marker first. If nothing is tracked and isSelect is true, the marker is recorded
     * without onSelected. If a different overlay is tracked, that overlay is unflagged and
     * reported through onDeselected before being replaced. With isSelect false, or with the same
     * marker, only the marker's own flag changes.
     */
    public void setSelected(com.meituan.qcs.android.map.model.BaseOverlay marker, boolean isSelect) {
        if (marker == null) {
            return;
        }
        marker.setSelected(isSelect);
        if (selectedMarker == null && isSelect) {
            selectedMarker = marker;
            return;
        }
        if ((selectedMarker != null && isSelect && !selectedMarker.equals(marker))) {
            selectedMarker.setSelected(false);
            if (markerSelectListener != null) {
                markerSelectListener.onDeselected(selectedMarker);
            }
            selectedMarker = marker;
            return;
        }
    }

    /**
     * Forgets the selection when the removed overlay equals it, without callbacks or flag changes.
     */
    public void onMarkerRemoved(com.meituan.qcs.android.map.model.BaseOverlay marker) {
        if (marker == null) {
            return;
        }
        if (marker.equals(selectedMarker)) {
            selectedMarker = null;
        }
    }

    public void updateSelection(com.meituan.qcs.android.map.model.BaseOverlay baseOverlay, boolean isSelect)
    {
        if (isSelect) {
            selectMarker(baseOverlay);
        } else {
            deselect(baseOverlay);
        }
    }

    public void select(com.meituan.qcs.android.map.model.BaseOverlay marker) {
        selectMarker(marker);
    }

    /**
     * Unflags marker even when it is not the tracked one. Only a match fires onDeselected and
     * clears the tracking.
     */
    private void deselect(com.meituan.qcs.android.map.model.BaseOverlay marker) {
        if (marker == null)
            return;
        marker.setSelected(false);
        if (selectedMarker != null && selectedMarker.equals(marker)) {
            selectedMarker.setSelected(false);
            if (markerSelectListener != null) {
                markerSelectListener.onDeselected(selectedMarker);
            }
            selectedMarker = null;
            return;
        }
    }

    /**
     * Reselecting the tracked overlay fires no callback. Switching fires onDeselected for the old
     * overlay before onSelected for the new one.
     */
    private void selectMarker(com.meituan.qcs.android.map.model.BaseOverlay baseOverlay) {
        if (baseOverlay == null)
            return;
        baseOverlay.setSelected(true);
        if (selectedMarker == null) {
            selectedMarker = baseOverlay;
            if (markerSelectListener != null) {
                markerSelectListener.onSelected(selectedMarker);
            }
            return;
        }
        if (!selectedMarker.equals(baseOverlay)) {
            selectedMarker.setSelected(false);
            if (markerSelectListener != null) {
                markerSelectListener.onDeselected(selectedMarker);
                markerSelectListener.onSelected(baseOverlay);
            }
            selectedMarker = baseOverlay;
        }
    }

    /**
     * With no selection, deselect(null) returns at once.
     */
    public void onMapClick() {
        if (enabled) {
            deselect(selectedMarker);
        }
    }

    public void onCameraStart() {
        if (enabled) {
            deselect(selectedMarker);
        }
    }

    public void onCameraChange() {
        if (enabled) {
            deselect(selectedMarker);
        }
    }

    public void onCameraIdle() {
        if (enabled) {
            deselect(selectedMarker);
        }
    }

    public void setMarkerSelectListener(QcsMap.MarkerSelectListener listener) {
        markerSelectListener = listener;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
