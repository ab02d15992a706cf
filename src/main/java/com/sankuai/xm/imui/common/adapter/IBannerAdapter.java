package com.sankuai.xm.imui.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The banner a chat screen shows over its messages: its view, whether it lies over the list,
 * and its end with the screen.
 */
public interface IBannerAdapter {

    View onCreateView(LayoutInflater inflater, ViewGroup parent);

    boolean isOverlay();

    void onDestroy();
}
