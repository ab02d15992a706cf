/*
 * Wraps a Tencent TileOverlay behind ITileOverlay and forwards remove and getId to it. The
 * RemoteException in both signatures must come from the interface, since an override cannot add
 * checked exceptions.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.RemoteException;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.ITileOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.TileOverlay;

class TileOverlayAdapter implements ITileOverlay {
    static {
        Paladin.record("617ca3558997180956c8383893c47951");
    }

    /**
     * Package-visible, so other classes in this package can reach the Tencent overlay directly.
     */
    TileOverlay overlay;

    TileOverlayAdapter(TileOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void remove() throws RemoteException {
        overlay.remove();
    }

    @Override
    public String getId() throws RemoteException {
        return overlay.getId();
    }
}
