/*
 * Null-safe helpers that bring an attach-status collection up to date when a component scrolls,
 * appears or disappears, using horizontal orientation unless the caller passes another one.
 */
package com.dianping.picassomodule.utils;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.AttachStatusCollection;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.meituan.android.paladin.b;

public class CComponentUtil {

    static {
        b.a("677d0651821e7acf373a0c0334dcdeaf");
    }

    /**
     * Convenience overload that fixes the orientation to horizontal.
     */
    public static void updateCollectionStatus(AttachStatusCollection statusCollection, ScrollDirection direction) {
        updateCollectionStatus(statusCollection, direction, HotZoneLocation.ScrollOrientation.HORIZONTAL);
    }

    public static void updateCollectionStatus(AttachStatusCollection statusCollection, ScrollDirection direction, HotZoneLocation.ScrollOrientation orientation) {
        if(statusCollection != null) {
            // A null collection makes this a no-op; the first argument is always 0 here.
            statusCollection.updateFistLastPositionInfo(0, orientation, direction);
        }
    }

    public static void onComponentAppear(AttachStatusCollection statusCollection, ScrollDirection direction) {
        if(statusCollection == null) {
            return;
        }
        HotZoneLocation.ScrollOrientation orientation = HotZoneLocation.ScrollOrientation.HORIZONTAL;
        // Appear events are reported with the outer-prefixed direction, while orientation is
        // always horizontal.
        direction = ScrollDirection.addOuterPrefix(direction);
        // Order matters: status is cleared and marked to load stored state before positions are
        // recomputed, and stored position info is dropped only after that update.
        statusCollection.clearAttachStatus();
        statusCollection.setNeedLoadStore(true);
        statusCollection.updateFistLastPositionInfo(0, orientation, direction);
        statusCollection.clearStoredPositionInfo();
    }

    public static void onComponentDisappear(AttachStatusCollection statusCollection, ScrollDirection direction) {
        if(statusCollection == null) {
            return;
        }
        // PAGE_BACK is checked on the original direction, before the outer prefix is added
        ScrollDirection outerDirection = ScrollDirection.addOuterPrefix(direction);
        // Going back discards the current info without saving it; any other direction saves it
        // first so a later appear can load it.
        if(direction == ScrollDirection.PAGE_BACK) {
            statusCollection.clearCurrentInfo();
        } else {
            statusCollection.storeCurrentInfo();
            statusCollection.clearCurrentInfo();
        }
        // Stops stored-state loading, then notifies processors with the prefixed direction.
        statusCollection.setNeedLoadStore(false);
        statusCollection.updateProcessors(outerDirection);
    }
}
