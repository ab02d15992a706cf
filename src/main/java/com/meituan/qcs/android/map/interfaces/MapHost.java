/*
 * Owns a QcsMap and receives Android lifecycle callbacks, which the host screen forwards one by
 * one.
 */
package com.meituan.qcs.android.map.interfaces;

import android.os.Bundle;

public interface MapHost {
    QcsMap getMap();
    void onCreate(Bundle savedInstanceState);
    void onSaveInstanceState(Bundle outState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onLowMemory();

    void onRestart();
}
