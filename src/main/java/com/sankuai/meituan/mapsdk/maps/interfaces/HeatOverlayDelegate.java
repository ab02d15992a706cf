package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.RemoteException;

/**
 * What a map engine does for one heat overlay that a {@link com.sankuai.meituan.mapsdk.maps.model.HeatOverlay} shows.
 */
public interface HeatOverlayDelegate {
    void remove() throws RemoteException;

    String getId() throws RemoteException;
}
