package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * The RN views a marker shows as its icon: drawn into a bitmap of their laid-out size, and the
 * marker told to update its icon after each layout.
 */
public class MRNMapMarkerContent extends ReactViewGroup {
    private MRNMarkerView parentMarker;

    public MRNMapMarkerContent(Context context) {
        super(context);
    }

    public void setParentMarker(MRNMarkerView markerView) {
        this.parentMarker = markerView;
    }

    /** The content as a bitmap; null before it has a size. */
    public Bitmap getMarkerIcon() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (parentMarker != null) {
            parentMarker.postUpdateMarkerIcon();
        }
    }
}
