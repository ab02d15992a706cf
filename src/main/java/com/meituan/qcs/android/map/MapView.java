/*
 * Concrete map container whose inner map is the adapter's standard, non-texture view. Every
 * constructor passes straight to AbstractMapView, which selects the type and embeds the child.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.MapHost;

public class MapView extends AbstractMapView {

    static {
        PaladinResources.record("dcff8392979b2e639d53d44fa2ee6d70");
    }

    public MapView(@NonNull Context context) {
        super(context);
    }

    /**
     * Constructors that take a type skip the XML lookup; those that take attributes read the type
     * from XML.
     */
    public MapView(@NonNull Context context, int type) {
        super(context, type);
    }

    public MapView(@NonNull Context context, int type, Platform platform) {
        super(context, type, platform);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Pair<? extends View, MapHost> getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Runs from AbstractMapView's constructor after the adapter is loaded, so mIMapViewAdapter
        // is already set here; the returned pair supplies the child view and the MapHost.
        return mIMapViewAdapter.createInnerMapView(context, attrs, defStyleAttr);
    }
}
