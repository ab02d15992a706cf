/*
 * Drives an SDK MapView through the host's lifecycle calls, forwarding each to the view. onCreate
 * also turns off the scale, zoom and rotate controls. getMap creates one MeituanQcsMap on first
 * call and returns it afterwards; onDestroy releases it only if it was created.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.meituan.android.paladin.Paladin;
import com.meituan.qcs.android.map.business.ViewportHelper;
import com.meituan.qcs.android.map.interfaces.MapHost;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;

/**
 * MAPSDK MapView MapHost适配
 */
@Keep
class MeituanMapViewImpl implements MapHost {
    static {
        Paladin.register("15b06d320df17bcd322bab70e732cdfc");
    }

    /**
     * Wrapped view; every lifecycle method calls it without a null check, so it must not be null.
     */
    private MapView mMeituanMapView;
    /**
     * Viewport helper built around the view; stays null when the view is null.
     */
    private ViewportHelper mPaddingHolder;
    /**
     * Map object cached by getMap.
     */
    private MeituanQcsMap mTencentImpl;


    MeituanMapViewImpl(Object innerView) {
        // Casts the untyped view; a view of another type throws ClassCastException.
        this((MapView)innerView);
    }

    MeituanMapViewImpl(MapView view) {
        mMeituanMapView = view;

        if (mMeituanMapView != null){
            mPaddingHolder = new ViewportHelper(mMeituanMapView);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMeituanMapView.onCreate(savedInstanceState);
        // Defaults are applied after the view's onCreate, since they read the map from the view.
        setDefaultConfig();
    }

    // 设置默认配置
    private void setDefaultConfig() {
        MTMap mtMap = mMeituanMapView.getMap();
        // If the map or its UI settings are not available yet, the defaults are skipped and not
        // retried.
        if (mtMap == null || mtMap.getUiSettings() == null) {
            return;
        }
        mtMap.getUiSettings().setScaleControlsEnabled(false);
        mtMap.getUiSettings().setZoomControlsEnabled(false);
        mtMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    @Override
    public void onResume() {
        mMeituanMapView.onResume();
    }

    @Override
    public void onPause() {
        mMeituanMapView.onPause();
    }

    @Override
    public void onStart() {
        mMeituanMapView.onStart();
    }

    @Override
    public void onRestart() {
        // nothing to do
    }

    @Override
    public void onStop() {
        mMeituanMapView.onStop();
    }

    @Override
    public void onDestroy() {
        mMeituanMapView.onDestroy();

        // Only a map created by getMap needs releasing.
        if (mTencentImpl != null) {
            mTencentImpl.release();
        }
    }

    @Override
    public void onLowMemory() {
        mMeituanMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle mapViewSaveState) {
        mMeituanMapView.onSaveInstanceState(mapViewSaveState);
    }

    @Override
    public QcsMap getMap() {
        if (mTencentImpl == null) {
            // Built on first call from the view's map adapter, the viewport helper and the view's
            // context; later calls return this object.
            mTencentImpl = new MeituanQcsMap(mMeituanMapView.getMapAdapter(), mPaddingHolder, mMeituanMapView.getContext());
        }

        return mTencentImpl;
    }
}
