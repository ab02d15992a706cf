/*
 * Bridges the JS "MRNMapCallout" element to MRNMapCallout views. React creates each view here and
 * lays it out through a SizeReportingShadowNode. The measured size comes back through
 * updateExtraData, which stores it on the view and refreshes the marker's info window.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.mrn.component.map.view.childview.MRNMapCallout;

import java.util.Map;

/**
 * A marker's callout (info window) made of RN views; its laid-out size comes from its shadow node.
 */
public class MRNMapCalloutManager extends ViewGroupManager<MRNMapCallout> {
    @Override
    public String getName() {
        return "MRNMapCallout";
    }

    @Override
    protected MRNMapCallout createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapCallout(reactContext);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SizeReportingShadowNode();
    }

    /**
     * extraData must be a map holding Float "width" and "height". intValue truncates, so 120.7
     * becomes 120, and the refresh runs only after both sizes are set.
     */
    @Override
    public void updateExtraData(MRNMapCallout view, Object extraData) {
        Map<?, ?> size = (Map<?, ?>) extraData;
        view.width = ((Float) size.get("width")).intValue();
        view.height = ((Float) size.get("height")).intValue();
        view.tryRefreshInfoWindow();
    }
}
