/*
 * A React view group that holds a marker's custom icon content. When its manager stores a new
 * laid-out size, it asks the owning marker to rebuild its icon.
 */
package com.sankuai.meituan.mapsdk.overlay.markerref;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.overlay.RNMarker;

public class RNMarkerContent extends ReactViewGroup {
    /**
     * This is null until setMarker runs, and size notifications are ignored while it is null.
     */
    private RNMarker marker;
    public int iconWidth;
    public int iconHeight;

    static {
        b.a("8b5e57ef26f04b32b89579586865cb3b");
    }


    public RNMarkerContent(Context context) {
        super(context);
    }

    /**
     * 设置所属Marker
     */
    public void setMarker(RNMarker marker) {
        this.marker = marker;
    }

    public void notifyMarkerSizeChanged() {
        if (marker != null) {
            marker.updateIcon();
        }
    }

}
