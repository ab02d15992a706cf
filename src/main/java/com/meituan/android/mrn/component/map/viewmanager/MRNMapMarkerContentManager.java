/*
 * Registers the JS "MRNMapMarkerContent" element, whose RN children are laid out inside an
 * MRNMapMarkerContent view that a marker uses as its icon. It adds no props of its own.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.mrn.component.map.view.childview.MRNMapMarkerContent;

/**
 * The RN views nested in a marker as its icon.
 */
public class MRNMapMarkerContentManager extends ViewGroupManager<MRNMapMarkerContent> {
    @Override
    public String getName() {
        return "MRNMapMarkerContent";
    }

    @Override
    protected MRNMapMarkerContent createViewInstance(ThemedReactContext reactContext) {
        return new MRNMapMarkerContent(reactContext);
    }
}
