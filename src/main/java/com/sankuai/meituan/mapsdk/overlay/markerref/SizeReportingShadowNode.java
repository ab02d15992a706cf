package com.sankuai.meituan.mapsdk.overlay.markerref;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * After layout, whenever React Native collects extra updates, this node sends its layout width and
 * height to the native view as a map. The map arrives in the view manager's updateExtraData, which
 * is how each callout and marker content learns its size.
 */
public class SizeReportingShadowNode extends LayoutShadowNode {

    static {
        b.a("0a2b830a482960e2c1d3af2f90159f76");
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        // The base class's updates are kept before this node's own update is added.
        super.onCollectExtraUpdates(uiViewOperationQueue);
        Map<String, Object> updates = new HashMap<>();
        // getLayoutWidth returns a float, and it is boxed to Float here, which the managers'
        // (float) casts rely on.
        updates.put("iconWidth", getLayoutWidth());
        updates.put("iconHeight", getLayoutHeight());

        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), updates);

    }
}
