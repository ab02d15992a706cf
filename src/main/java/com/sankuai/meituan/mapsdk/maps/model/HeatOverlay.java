/*
 * Gives callers a handle to one heat map layer by forwarding removal and id lookup to the
 * HeatOverlayDelegate passed at construction.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.RemoteException;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.HeatOverlayDelegate;

/**
 * 表示地图上热力图图层
 */
public final class HeatOverlay {
    private HeatOverlayDelegate delegate;

    static {
        PaladinResources.register("38e5d8468a3dc2bacd827cf629c955ae");
    }

    public HeatOverlay(HeatOverlayDelegate delegate){
        this.delegate=delegate;
    }

    /**
     * 从地图上删除此热力图图层
     */
    public void remove(){
        // A RemoteException from the delegate is rethrown wrapped in a RuntimeException, so
        // callers handle no checked exception.
        try {
            this.delegate.remove();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回此热力图图层的ID。
     *
     * @return 热力图图层ID
     */
    public String getId(){
        try {
            return delegate.getId();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
