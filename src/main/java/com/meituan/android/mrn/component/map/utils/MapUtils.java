/*
 * Grows a LatLngBounds2.Builder so that labels and bubbles drawn around map points fit inside the
 * framed area, and builds React Native click event payloads. Each public adjust method repeats the
 * same pass several times. A pass builds the current bounds, estimates degrees per pixel for the
 * map size with latLngPrePixWithLatLngBounds, turns each pixel box into corner coordinates, and
 * includes those corners. The builder only receives include calls, so bounds only grow, and each
 * pass works from the scale of the previous pass's larger bounds.
 */
package com.meituan.android.mrn.component.map.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Projection2;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;

public class MapUtils {
    static {
        PaladinResources.register("b397c8a71ad340a07a17246f1ec70f04");
    }

    private MapUtils() {
    }

    /**
     * Four fixed passes are needed because enlarging the bounds raises degrees per pixel, so the
     * same pixel boxes cover more degrees and must be added again. A null builder is ignored, and
     * a null car or address location skips only that box.
     */
    public static void adjustBoundary(LatLngBounds2.Builder boundsBuilder, int mapWidth, int mapHeight
            , LatLng carLocation, int carWidth, int carHeight, int carOffset
            , LatLng addressLatLng, int descWidth, int descHeight, int addressOffset, float anchorX, float anchorY) {
        if (boundsBuilder == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            LatLngBounds2 latLngBounds2 = boundsBuilder.build();
            double[] prePix = latLngPrePixWithLatLngBounds(mapWidth, mapHeight, latLngBounds2);
            addCarBubbleToBounds(boundsBuilder, carLocation, carWidth, carHeight, carOffset, prePix);
            addAddressDescToBounds(boundsBuilder, addressLatLng, descWidth, descHeight, addressOffset, anchorX, anchorY, prePix);
        }
    }

    private static void addAddressDescToBounds(LatLngBounds2.Builder boundsBuilder, LatLng addressLatLng,
                                               int descWidth, int descHeight, int addressOffset,
                                               float anchorX, float anchorY, double[] prePix) {
        // Vertically the box spans addressOffset pixels, split anchorY above and 1 - anchorY
        // below. Horizontally it spans descWidth, split anchorX to the west and 1 - anchorX to the
        // east. Example: descWidth 200, anchorX 0.5 and prePix[1] 0.0001 give 0.01 degrees on each
        // side.
        if (addressLatLng != null && boundsBuilder != null && prePix != null) {
            // extend the bounds by the label box placed around its anchor point
            LatLng labelLeftTop = new LatLng(addressLatLng.latitude + addressOffset * prePix[0] * anchorY, addressLatLng.longitude - descWidth * anchorX * prePix[1]);
            LatLng labelRightBottom = new LatLng(addressLatLng.latitude - addressOffset * prePix[0] * (1 - anchorY), addressLatLng.longitude + descWidth * (1 - anchorX) * prePix[1]);
            // A third corner sits half the label width west of the anchor, at the anchor latitude.
            LatLng labelRightTop = new LatLng(addressLatLng.latitude, addressLatLng.longitude - (descWidth / 2.0) * prePix[1]);
            boundsBuilder.include(labelLeftTop);
            boundsBuilder.include(labelRightBottom);
            boundsBuilder.include(labelRightTop);
        }

    }

    private static void addCarBubbleToBounds(LatLngBounds2.Builder boundsBuilder, LatLng carLocation, int bubbleWidth,
                                             int bubbleHeight, int carOffset, double[] prePix) {
        if (carLocation != null && boundsBuilder != null && prePix != null) {
            // Half of the larger side, in whole pixels by integer division, is used as the
            // horizontal half-extent; e.g. a 80x120 bubble gives 60 pixels on each side.
            int maxSize = Math.max(bubbleHeight / 2, bubbleWidth / 2);
            // extend the bounds by the bubble above the car, shifted up by the car offset
            LatLng bubbleLeftTop = new LatLng(carLocation.latitude + (bubbleWidth / 2 + carOffset) * prePix[0],
                    carLocation.longitude - maxSize * prePix[1]);
            // Below the car the box reaches half the bubble width in pixels, computed in floating
            // point, while the upper edge uses integer division.
            LatLng bubbleRightBottom = new LatLng(carLocation.latitude - (bubbleWidth / 2.0) * prePix[0],
                    carLocation.longitude + maxSize * prePix[1]);
            boundsBuilder.include(bubbleLeftTop);
            boundsBuilder.include(bubbleRightBottom);
        }
    }

    /**
     * Returns {latitude degrees per pixel, longitude degrees per pixel}. Missing corners or a
     * non-positive map size give {0, 0}, which collapses every box onto its point so nothing
     * grows.
     */
    private static double[] latLngPrePixWithLatLngBounds(int mapWidth, int mapHeight,
                                                         LatLngBounds2 latLngBounds2) {
        double[] result = {0.0, 0.0};
        if (latLngBounds2 == null || latLngBounds2.northeast == null || latLngBounds2.southwest == null
                || mapHeight <= 0 || mapWidth <= 0) {
            return result;
        }
        double absLatitude = Math.abs(latLngBounds2.southwest.latitude - latLngBounds2.northeast.latitude);
        double absLongitude = Math.abs(latLngBounds2.southwest.longitude - latLngBounds2.northeast.longitude);
        double latPerPix = absLatitude / mapHeight;
        double lngPerPix = absLongitude / mapWidth;
        // On screen, longitude degrees shrink by cos of the southwest latitude. Both axes are
        // compared in latitude-degree terms, and the one needing more degrees per pixel sets the
        // scale for both, as with one uniform zoom.
        double screenLatPerPix = lngPerPix * Math.cos(Math.toRadians(latLngBounds2.southwest.latitude));
        double screenLngPerPix = Math.cos(Math.toRadians(latLngBounds2.southwest.latitude));
        if (screenLngPerPix != 0.0) {
            // Example: a latitude span of 0.1 over height 1000 gives 0.0001. A longitude span of
            // 0.1 over width 500 gives 0.0002, and at latitude 60 cos is 0.5, so screenLatPerPix
            // is 0.0001. This branch then yields {0.0001, 0.0002}.
            if (latPerPix >= screenLatPerPix) {
                result[0] = latPerPix;
                result[1] = latPerPix / screenLngPerPix;
            } else {
                result[0] = lngPerPix * screenLngPerPix;
                result[1] = lngPerPix;
            }
        }
        return result;
    }

    /**
     * Runs eight grow-and-rescale passes for the start and destination bubbles. A null builder is
     * ignored, and a null point skips its bubble.
     */
    public static void adjustAddressBoundary(LatLngBounds2.Builder boundsBuilder, int mapWidth, int mapHeight, LatLng startAddr, int startAddrWidth,
                                             int startAddrHeight, float startAddrAnchorX, LatLng destAddr, int destAddrWidth, int destAddrHeight,
                                             float destAddrAnchorX) {
        if (boundsBuilder == null) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            LatLngBounds2 latLngBounds2 = boundsBuilder.build();
            double[] prePix = latLngPrePixWithLatLngBounds(mapWidth, mapHeight, latLngBounds2);
            addBubbleToBounds(boundsBuilder, startAddr, startAddrWidth, startAddrHeight, startAddrAnchorX, prePix);
            addBubbleToBounds(boundsBuilder, destAddr, destAddrWidth, destAddrHeight, destAddrAnchorX, prePix);
        }
    }

    private static void addBubbleToBounds(LatLngBounds2.Builder boundsBuilder, LatLng bubbleLatLng,
                                          int bubbleWidth, int bubbleHeight, float anchorY, double[] prePix) {
        // The box sits above the point, from the anchor latitude up bubbleHeight pixels.
        // Horizontally, anchorY of bubbleWidth lies to the west and the rest to the east; e.g.
        // width 100, anchorY 0.25 and prePix[1] 0.0001 give 0.0025 degrees west and 0.0075 east.
        if (bubbleLatLng != null && boundsBuilder != null && prePix != null) {
            // extend the bounds by the bubble drawn above its anchor point
            LatLng bubbleLeftTop = new LatLng(bubbleLatLng.latitude + bubbleHeight * prePix[0], bubbleLatLng.longitude - anchorY * bubbleWidth * prePix[1]);
            LatLng bubbleRightBottom = new LatLng(bubbleLatLng.latitude, bubbleLatLng.longitude + bubbleWidth * (1 - anchorY) * prePix[1]);
            boundsBuilder.include(bubbleLeftTop);
            boundsBuilder.include(bubbleRightBottom);
        }
    }

    /**
     * map must be non-null, since its projection is read even without a point. A null latLng
     * yields coordinate 0, 0 and no position entry. Otherwise position holds the point's screen
     * pixel x and y.
     */
    public static WritableMap makeClickEventData(QcsMap map, LatLng latLng) {
        WritableMap event = new WritableNativeMap();

        WritableMap coordinate = new WritableNativeMap();
        coordinate.putDouble("latitude", latLng != null ? latLng.latitude : 0);
        coordinate.putDouble("longitude", latLng != null ? latLng.longitude : 0);
        event.putMap("coordinate", coordinate);

        Projection2 proj = map.getProjection();
        if (latLng != null) {
            Point markerPoint = proj.toScreenPoint(latLng);
            WritableMap position = new WritableNativeMap();
            position.putDouble("x", markerPoint.x);
            position.putDouble("y", markerPoint.y);
            event.putMap("position", position);
        }

        return event;
    }

    public static Bitmap getEmptyIcon() {
        // Gives a fixed 100x100 ARGB bitmap erased to fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);
        return bitmap;
    }
}
