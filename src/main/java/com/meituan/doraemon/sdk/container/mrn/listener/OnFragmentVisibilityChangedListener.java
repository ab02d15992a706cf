package com.meituan.doraemon.sdk.container.mrn.listener;

/**
 * Told when a fragment becomes visible to the user or stops being visible.
 */
public interface OnFragmentVisibilityChangedListener {
    void onFragmentVisibilityChanged(boolean visible);
}
