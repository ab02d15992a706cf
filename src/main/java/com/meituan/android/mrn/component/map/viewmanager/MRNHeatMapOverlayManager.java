/*
 * Registers the heat map overlay as the React Native component MRNHeatMapOverlay. React gets one
 * MRNHeatMapOverlayView per element from createViewInstance and then passes the JS config prop to
 * it.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.map.view.childview.MRNHeatMapOverlayView;
import com.meituan.android.paladin.PaladinResources;

public class MRNHeatMapOverlayManager extends ViewGroupManager<MRNHeatMapOverlayView> {
    static {
        PaladinResources.register("e83caf7b17c2201eec6bdc40b39bb60e");
    }

    @Override
    public String getName() {
        return "MRNHeatMapOverlay";
    }

    @Override
    public MRNHeatMapOverlayView createViewInstance(ThemedReactContext context) {
        return new MRNHeatMapOverlayView(context);
    }

    /**
     * The whole config map is forwarded on every change; reading its keys is left to the view.
     */
    @ReactProp(name = "config")
    public void setConfig(MRNHeatMapOverlayView heatMapOverlayView, ReadableMap config) {
        heatMapOverlayView.setConfig(config);
    }
}
