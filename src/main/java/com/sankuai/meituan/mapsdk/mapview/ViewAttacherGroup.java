package com.sankuai.meituan.mapsdk.mapview;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * The RN map view's holder of views that must stay attached to a window (so they lay out and
 * draw) without being seen on the map: the map view places it off screen with zero size.
 */
public class ViewAttacherGroup extends ReactViewGroup {

    public ViewAttacherGroup(Context context) {
        super(context);
        setRemoveClippedSubviews(false);
        setClipChildren(false);
    }
}
