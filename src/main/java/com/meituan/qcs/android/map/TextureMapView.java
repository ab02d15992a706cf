/*
 * Map container variant whose inner map is built by the adapter's texture map factory.
 * AbstractMapView detects this class with instanceof to flag its logs.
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

public class TextureMapView extends AbstractMapView {

    static {
        PaladinResources.record("cdece616d775268646d720982a5a359a");
    }

    public TextureMapView(@NonNull Context context) {
        super(context);
    }

    /**
     * Constructors that take a type skip the XML lookup; those that take attributes read the type
     * from XML.
     */
    public TextureMapView(@NonNull Context context, int type) {
        super(context, type);
    }

    public TextureMapView(@NonNull Context context, int type, Platform platform) {
        super(context, type, platform);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Pair<? extends View, MapHost> getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Called during AbstractMapView construction, after the adapter is loaded;
        // createInnerTextureMapView supplies both the child view and the MapHost.
        return mIMapViewAdapter.createInnerTextureMapView(context, attrs, defStyleAttr);
    }
}
