/*
 * A React view group that holds a marker's callout content. It stores the laid-out size that
 * RNCalloutManager writes into it and asks its owning RNMarker to refresh the callout.
 */
package com.sankuai.meituan.mapsdk.overlay.markerref;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.overlay.RNMarker;

public class RNCallout extends ReactViewGroup {
    static {
        b.a("bcb1119a1da60c521fc17fa6527e1fca");
    }

    /**
     * This stays null until setMarker runs, and notifyMarkerSizeChanged does nothing while it is
     * null.
     */
    public RNMarker marker;


    /**
     * This is the shadow node's layout size truncated to int by RNCalloutManager.
     */
    public int iconWidth;
    public int iconHeight;

    public RNCallout(Context context) {
        super(context);
    }

    public void setMarker(RNMarker marker) {
        this.marker = marker;
    }

    public void notifyMarkerSizeChanged() {
        if (marker != null) {
            marker.refreshCallout();
        }
    }
}
