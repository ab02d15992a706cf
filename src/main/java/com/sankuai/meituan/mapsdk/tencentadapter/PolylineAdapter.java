/*
 * Wraps a Tencent Polyline behind IPolyline and converts points, options, text and animations
 * between the Meituan and Tencent types through MapModelConverter. Unlike the polygon adapter,
 * getPoints builds a fresh list on every call and keeps no cache. The dotted style is stored as a
 * dash pattern on the Tencent polyline, and isDottedLine reads it back from that pattern. Z-index
 * is truncated to an int when set.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

class PolylineAdapter implements IPolyline {
    static {
        Paladin.record("cf3f55bfb13761097c5a94c42d58894d");
    }

    private Polyline polyline;

    PolylineAdapter(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public String getId() {
        return polyline.getId();
    }

    @Override
    public List<LatLng> getPoints() {
        // Each call converts into a new list, so editing the returned list does not change the
        // polyline.
        List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngs = polyline.getPoints();
        if (tencentLatLngs == null) {
            return null;
        }
        List<LatLng> latLngList = new ArrayList<>();
        for (com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng : tencentLatLngs) {
            latLngList.add(MapModelConverter.toMeituanLatLng(latLng));
        }
        return latLngList;
    }

    @Override
    public void setPoints(@NonNull List<LatLng> points) {
        List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngs = new ArrayList<>();
        // A null list is ignored. An empty list is passed on as is.
        if (points == null) {
            return;
        }
        for (LatLng point : points) {
            tencentLatLngs.add(MapModelConverter.toTencentLatLng(point));
        }
        if (polyline != null) {
            polyline.setPoints(tencentLatLngs);
        }
    }

    @Override
    public boolean isDottedLine() {
        // Any non-empty pattern counts as dotted, including one set through options rather than
        // setDottedLine.
        return polyline.getPattern() != null && polyline.getPattern().size() > 0;
    }

    @Override
    public void setDottedLine(boolean dottedLine) {
        // dash pattern: 30 px line, 15 px gap
        List<Integer> pattern = new ArrayList<>();
        if (dottedLine) {
            pattern.add(30);
            pattern.add(15);
        }
        // For false, an empty pattern is passed, which isDottedLine then reads as solid.
        polyline.pattern(pattern);
    }

    @Override
    public float getWidth() {
        return polyline.getWidth();
    }

    @Override
    public void setWidth(float width) {
        polyline.setWidth(width);
    }

    @Override
    public int getColor() {
        return polyline.getColor();
    }

    @Override
    public void setColor(int color) {
        polyline.setColor(color);
    }

    @Override
    public float getZIndex() {
        return polyline.getZIndex();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The fraction is dropped; for example 3.7 becomes 3.
        polyline.setZIndex((int) zIndex);
    }

    @Override
    public boolean isVisible() {
        return polyline.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }

    @Override
    public void setColors(int[] segColorList, int[] percentList) {
        try {
            // Exceptions from the Tencent call, for example on mismatched arrays, are printed and
            // not rethrown.
            polyline.setColors(segColorList, percentList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void startEraseTo(int index, LatLng eraseStartPoint) {
        try {
            // Erasing is switched on before eraseTo, so callers of this method need no separate
            // setEraseable call. Any exception is printed and not rethrown.
            polyline.setEraseable(true);
            polyline.eraseTo(index, MapModelConverter.toTencentLatLng(eraseStartPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEraseable(boolean eraseable) {
        polyline.setEraseable(eraseable);
    }

    @Override
    public void eraseTo(int index, LatLng eraseEndPoint) {
        // Unlike startEraseTo, this neither switches erasing on nor catches exceptions.
        polyline.eraseTo(index, MapModelConverter.toTencentLatLng(eraseEndPoint));
    }

    @Override
    public void setClickable(boolean clickable) {
        polyline.setClickable(clickable);
    }

    @Override
    public boolean isClickable() {
        return polyline.isClickable();
    }

    @Override
    public void setColorTexture(String color) {
        polyline.setColorTexture(color);
    }

    @Override
    public void setOptions(PolylineOptions params) {
        polyline.setPolylineOptions(MapModelConverter.toTencentPolylineOptions(params));
    }

    @Override
    public PolylineOptions getOptions(Context context) {
        // Rebuilt from the Tencent polyline's current options on every call, with the Context
        // handed to the converter.
        return MapModelConverter.toMeituanPolylineOptions(context, polyline.getPolylineOptions());
    }

    @Override
    @Deprecated
    public PolylineOptions getOptions() {
        return null;
    }

    @Override
    public PolylineOptions.Text getText() {
        return null;
    }

    @Override
    public void setText(PolylineOptions.Text params) {
        polyline.setText(MapModelConverter.toTencentPolylineText(params));
    }

    @Override
    public void startAnimation(Animation animation, LatLng latLng) {
        // The animation and the LatLng are converted together into one Tencent animation before
        // the call.
        polyline.startAnimation(MapModelConverter.toTencentAnimation(animation, latLng));
    }

    @Override
    public void setCustomTextureList(List<BitmapDescriptor> colorTextureList) {
    }

    @Override
    public void setCustomTextureIndex(List<Integer> colorTextureIndexs) {
    }
}
