package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.UiSettings;

/**
 * The engine view's side a map view drives: its lifecycle, size, visibility, style and UI settings.
 */
public interface IMapView {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    void onSizeChanged(int w, int h, int oldw, int oldh);

    UiSettings getUiSettings();

    void setVisibility(int visibility);

    void setMapStyle(String style);
}
