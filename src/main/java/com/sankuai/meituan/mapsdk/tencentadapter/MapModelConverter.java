/*
 * Static converters between the map SDK's own model classes and the Tencent SDK's classes, in both
 * directions, so options and values can be handed across. Most methods create a fresh target
 * object and copy fields one by one, building target LatLng values from latitude and longitude.
 * Most also wrap the work in a try that prints the exception and yields null, so callers must be
 * ready for null from a conversion. Both camera converters mirror the bearing through
 * reverseBearing. Polyline conversion also calls the text, priority and color-type helpers for its
 * nested values.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.model.IndoorBuilding;
import com.sankuai.meituan.mapsdk.maps.model.IndoorInfo;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.map.sdk.utilities.heatmap.WeightedLatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorLevel;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.RestrictBoundsFitMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tencent 与地图 SDK 之间的 model 转换器
 */
class MapModelConverter {

    static {
        Paladin.register("");
    }

    /**
     * Only the EMERGE type is mapped, to an emerge animation at the given point. Any other type
     * leaves the result null. A null point reaches the constructor as null, because
     * toTencentLatLng returns null for it.
     */
    static Animation toTencentAnimation(@NonNull com.sankuai.meituan.mapsdk.maps.model.animation.Animation animation, LatLng latLng) {
        if (isAnyNull()) return null;
        if (isAnyNull()) return null;
        Animation tencentAnimation = null;
        try {
            // Switching on a null type throws, and the catch below turns that into a null result.
            switch (animation.getType()) {
                case EMERGE:
                    tencentAnimation = new EmergeAnimation(toTencentLatLng(latLng));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tencentAnimation;
    }

    /**
     * The two fit modes are mapped by name. A null mode makes the switch throw, which is caught,
     * so null is returned.
     */
    static RestrictBoundsFitMode toTencentRestrictBoundsFitMode(@NonNull com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode restrictBoundsFitMode) {
        if (isAnyNull()) return null;
        RestrictBoundsFitMode tencentRestrictBoundsFitMode = null;
        try {
            switch (restrictBoundsFitMode) {
                case FIT_WIDTH:
                    tencentRestrictBoundsFitMode = RestrictBoundsFitMode.FIT_WIDTH;
                    break;
                case FIT_HEIGHT:
                    tencentRestrictBoundsFitMode = RestrictBoundsFitMode.FIT_HEIGHT;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tencentRestrictBoundsFitMode;
    }

    /**
     * Rebuilds polyline text from its segment list. Each non-null segment is copied with its start
     * index, end index and string, and null entries are skipped. If the segment list itself is
     * null, no text is built and null is returned, with priority and colors never read. Any
     * failure while copying returns null rather than a half-filled text.
     */
    static PolylineOptions.Text toTencentPolylineText(@NonNull com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.Text text) {
        if (isAnyNull()) return null;
        PolylineOptions.Text tencentText = null;
        List<PolylineOptions.SegmentText> segmentTexts = new ArrayList<>();
        try {
            if (text.getSegmentTexts() != null) {
                for (com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.TecnentSegmentText tecnentSegmentText : text.getSegmentTexts()) {
                    if (tecnentSegmentText != null) {
                        segmentTexts.add(new PolylineOptions.SegmentText(tecnentSegmentText.getStartIndex(), tecnentSegmentText.getEndIndex(),
                                tecnentSegmentText.getText()));
                    }
                }
                // An all-null segment list still builds a text, from an empty segment list.
                tencentText = new PolylineOptions.Text.Builder(segmentTexts).build();
            }
            if (tencentText != null) {
                // Priority goes through toTencentTextPriority, which yields null for a null
                // priority.
                tencentText.setPriority(toTencentTextPriority(text.getPriority()));
                tencentText.setStrokeColor(text.getStrokeColor());
                tencentText.setTextColor(text.getTextColor());
                tencentText.setTextSize(text.getTextSize());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentText;
    }

    /**
     * NORMAL and HIGH are mapped by name. A null priority throws inside the try and gives null.
     */
    static PolylineOptions.TextPriority toTencentTextPriority(@NonNull com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.TencentTextPriority textPriority) {
        if (isAnyNull()) return null;
        PolylineOptions.TextPriority tencentTextPriority = null;
        try {
            switch (textPriority) {
                case NORMAL:
                    tencentTextPriority = PolylineOptions.TextPriority.NORMAL;
                    break;
                case HIGH:
                    tencentTextPriority = PolylineOptions.TextPriority.HIGH;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tencentTextPriority;
    }

    /**
     * Copies each point through toTencentLatLng into a new ArrayList, in iteration order. Null
     * points become null entries. A null collection fails in the loop, so null is returned.
     */
    static Collection<com.tencent.tencentmap.mapsdk.maps.model.LatLng> toTencentLatLngCollection(@NonNull Collection<LatLng> latlngs) {
        if (isAnyNull()) return null;
        Collection<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngCollection = null;
        try {
            tencentLatLngCollection = new ArrayList<>();
            for (LatLng latLng : latlngs) {
                com.tencent.tencentmap.mapsdk.maps.model.LatLng tencentLatLng = MapModelConverter.toTencentLatLng(latLng);
                tencentLatLngCollection.add(tencentLatLng);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentLatLngCollection;
    }

    /**
     * The intensity is carried over unchanged, and the position goes through toTencentLatLng. A
     * null position is therefore passed on as null, and any exception from the constructor gives
     * null.
     */
    static WeightedLatLng toTencentWeightedLatLng(@NonNull com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng weightedLatLng) {
        if (weightedLatLng == null) {
            return null;
        }
        try {
            WeightedLatLng tencentWeightedLatLng = new WeightedLatLng(toTencentLatLng(weightedLatLng.latLng), weightedLatLng.intensity);
            return tencentWeightedLatLng;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result has the same size and order as the input. An element that fails to convert stays
     * in the list as a null entry instead of being dropped.
     */
    static Collection<WeightedLatLng> toTencentWeightedLatLngCollection(@NonNull Collection<com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng> weightedLatLngCollection) {
        if (weightedLatLngCollection == null) return null;
        Collection<WeightedLatLng> tencentWeightedLatLngCollection = null;
        try {
            tencentWeightedLatLngCollection = new ArrayList<>();
            for (com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng weightedLatLng : weightedLatLngCollection) {
                WeightedLatLng tencentWeightedLatLng = toTencentWeightedLatLng(weightedLatLng);
                tencentWeightedLatLngCollection.add(tencentWeightedLatLng);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentWeightedLatLngCollection;
    }

    static LatLngBounds toTencentLatLngBounds(@NonNull com.sankuai.meituan.mapsdk.maps.model.LatLngBounds latLngBounds) {
        // Null corners give null. The Tencent bounds here are built northeast first, while
        // toMapSdkLatLngBounds builds its result southwest first.
        if (MapModelConverter.isAnyNull(latLngBounds, latLngBounds.northeast, latLngBounds.southwest)) return null;
        com.tencent.tencentmap.mapsdk.maps.model.LatLng southwest = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        com.tencent.tencentmap.mapsdk.maps.model.LatLng northeast = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
        return new LatLngBounds(northeast, southwest);
    }

    static CameraPosition toTencentCameraPosition(@NonNull com.sankuai.meituan.mapsdk.maps.model.CameraPosition cameraPosition) {
        if (MapModelConverter.isAnyNull()) return null;
        // This method has no try, so a null target throws to the caller.
        com.tencent.tencentmap.mapsdk.maps.model.LatLng target = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        // Zoom and tilt copy over unchanged while the bearing is mirrored, so 90 becomes 270 and 0
        // stays 0.
        return new CameraPosition(target, cameraPosition.zoom, cameraPosition.tilt, reverseBearing(cameraPosition.bearing));
    }

    /**
     * Reverse of toTencentCameraPosition. Applying reverseBearing again restores the bearing, so a
     * Tencent bearing of 270 comes back as 90. A null target is caught and yields null.
     */
    static com.sankuai.meituan.mapsdk.maps.model.CameraPosition toMapSdkCameraPosition(@NonNull CameraPosition tencentCameraPosition) {
        if (isAnyNull()) {
            return null;
        }
        try {
            com.sankuai.meituan.mapsdk.maps.model.LatLng latLng = new com.sankuai.meituan.mapsdk.maps.model.LatLng(tencentCameraPosition.target.latitude, tencentCameraPosition.target.longitude);
            com.sankuai.meituan.mapsdk.maps.model.CameraPosition mapSdkCameraPosition = new com.sankuai.meituan.mapsdk.maps.model.CameraPosition(latLng, tencentCameraPosition.zoom, tencentCameraPosition.tilt, reverseBearing(tencentCameraPosition.bearing));
            return mapSdkCameraPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain latitude and longitude copy. A null point gives null.
     */
    static com.tencent.tencentmap.mapsdk.maps.model.LatLng toTencentLatLng(@NonNull LatLng latlng) {
        if (latlng == null) return null;
        try {
            return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latlng.latitude, latlng.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds Tencent marker options from scratch, copying icon and position only when they are
     * set. Any exception in the copy discards the partial options and returns null.
     */
    static MarkerOptions toTencentMarkerOptions(@NonNull com.sankuai.meituan.mapsdk.maps.model.MarkerOptions markerOptions) {
        if (isAnyNull()) return null;
        MarkerOptions tencentMarkerOptions = null;
        try {
            tencentMarkerOptions = new MarkerOptions();
            if (markerOptions.getIcon() != null) {
                // The icon is rebuilt from its bitmap into a new Tencent descriptor.
                tencentMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerOptions.getIcon().getBitmap()));
            }
            if (markerOptions.getPosition() != null) {
                tencentMarkerOptions.position(toTencentLatLng(markerOptions.getPosition()));

            }
            // -1 marks an unset anchor coordinate. The anchor is applied only when neither
            // coordinate is -1, so (0.5, -1) sets no anchor at all.
            if (markerOptions.getAnchorU() != -1 && markerOptions.getAnchorV() != -1) {
                tencentMarkerOptions.anchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
            }
            if (markerOptions.getIndoorInfo() != null) {
                IndoorInfo indoorInfo = markerOptions.getIndoorInfo();
                // Indoor info carries only the building id and floor name across.
                tencentMarkerOptions.indoorInfo(new com.tencent.tencentmap.mapsdk.maps.model.IndoorInfo(indoorInfo.getBuildingId(), indoorInfo.getFloorName()));
            }
            tencentMarkerOptions.draggable(markerOptions.isDraggable());
            tencentMarkerOptions.visible(markerOptions.isVisible());
            tencentMarkerOptions.zIndex(markerOptions.getZIndex());
            tencentMarkerOptions.infoWindowEnable(markerOptions.isInfoWindowEnable());
            // The source has only a vertical info-window offset, so the horizontal offset is fixed
            // at 0.
            tencentMarkerOptions.infoWindowOffset(0 , markerOptions.getInfoWindowOffsetY());
            // viewInfoWindow is set only when the source says the property can be used, and is
            // left unset otherwise.
            if(markerOptions.canUseViewInfoWindowProperty()) {
                tencentMarkerOptions.viewInfoWindow(markerOptions.isViewInfoWindow());
            }
            // fastLoad is turned on for every converted marker, whatever the source options say.
            tencentMarkerOptions.fastLoad(true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentMarkerOptions;
    }

    /**
     * Reverse marker conversion with no try, so failures propagate to the caller. The icon bitmap
     * is read through getBitmap(context). Indoor info and the view-info-window flag are not
     * carried back.
     */
    static com.sankuai.meituan.mapsdk.maps.model.MarkerOptions toMapSdkMarkerOptions(Context context, MarkerOptions markerOptions) {
        if (isAnyNull()) return null;
        com.sankuai.meituan.mapsdk.maps.model.MarkerOptions mapSdkMarkerOptions = new com.sankuai.meituan.mapsdk.maps.model.MarkerOptions();
        if (markerOptions.getIcon() != null) {
            mapSdkMarkerOptions.icon(com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(markerOptions.getIcon().getBitmap(context)));
        }
        if (markerOptions.getPosition() != null) {
            mapSdkMarkerOptions.position(toMapSdkLatLng(markerOptions.getPosition()));
        }
        if (markerOptions.getAnchorU() != -1 && markerOptions.getAnchorV() != -1) {
            mapSdkMarkerOptions.anchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        }
        mapSdkMarkerOptions.draggable(markerOptions.isDraggable());
        mapSdkMarkerOptions.visible(markerOptions.isVisible());
        mapSdkMarkerOptions.zIndex(markerOptions.getZIndex());
        mapSdkMarkerOptions.infoWindowEnable(markerOptions.isInfoWindowEnable());
        mapSdkMarkerOptions.setInfoWindowOffsetY(markerOptions.getInfowindowOffsetY());
        return mapSdkMarkerOptions;
    }


    /**
     * Copies center (skipped when null), radius, stroke, fill, visibility and z-index. The z-index
     * is cast to int, so 1.7 becomes 1. A failure returns null.
     */
    protected static CircleOptions toTencentCircleOptions(com.sankuai.meituan.mapsdk.maps.model.CircleOptions circleOptions) {
        if (isAnyNull()) return null;
        CircleOptions tencentCircleOptions = null;
        try {
            tencentCircleOptions = new CircleOptions();
            if (circleOptions.getCenter() != null) {
                tencentCircleOptions.center(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(circleOptions.getCenter().latitude, circleOptions.getCenter().longitude));
            }
            tencentCircleOptions.radius(circleOptions.getRadius());
            tencentCircleOptions.strokeWidth(circleOptions.getStrokeWidth());
            tencentCircleOptions.strokeColor(circleOptions.getStrokeColor());
            tencentCircleOptions.zIndex((int) circleOptions.getZIndex());
            tencentCircleOptions.fillColor(circleOptions.getFillColor());
            tencentCircleOptions.visible(circleOptions.isVisible());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentCircleOptions;
    }

    /**
     * Converts polyline options field by field into a new Tencent object. Any exception discards
     * the partial result and returns null, including one raised in the nested text or color-type
     * helpers.
     */
    protected static PolylineOptions toTencentPolylineOptions(com.sankuai.meituan.mapsdk.maps.model.PolylineOptions polylineOptions) {
        if (isAnyNull(polylineOptions)) return null;
        PolylineOptions tencentPolylineOptions = null;
        try {
            tencentPolylineOptions = new PolylineOptions();
            // z-index is truncated to int, as for circles and polygons.
            tencentPolylineOptions.zIndex((int) polylineOptions.getZIndex());
            tencentPolylineOptions.visible(polylineOptions.isVisible());
            List<LatLng> latLngList = polylineOptions.getPoints();
            if (latLngList != null) {
                for (LatLng latLng : latLngList) {
                    // A null point in the list throws here, and the whole conversion then returns
                    // null.
                    tencentPolylineOptions.add(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
                }
            }
            // Texture and dash exclude each other. A custom texture, when usable, turns on arrow
            // mode with that bitmap. Only otherwise does line type 1 or the dotted flag set a dash
            // pattern.
            if (polylineOptions.isUseTexture() && polylineOptions.getCustomTexture() != null) {
                tencentPolylineOptions.arrow(true);
                tencentPolylineOptions.arrowTexture(BitmapDescriptorFactory.fromBitmap(polylineOptions.getCustomTexture().getBitmap()));
            } else if (polylineOptions.getLineType() == 1 || polylineOptions.isDottedLine()) {
                // Fixed two-entry pattern {30, 15}. toMapSdkPolylineOptions treats any pattern
                // with more than one entry as dotted, so a dotted line stays dotted after a round
                // trip.
                List<Integer> pattern = new ArrayList<>();
                pattern.add(30);
                pattern.add(15);
                tencentPolylineOptions.pattern(pattern);
            }
            // lineType is copied as well, even when it already selected the dash pattern above.
            tencentPolylineOptions.lineType(polylineOptions.getLineType());
            tencentPolylineOptions.width(polylineOptions.getWidth());
            tencentPolylineOptions.color(polylineOptions.getColor());
            tencentPolylineOptions.borderColor(polylineOptions.getBorderColor());
            tencentPolylineOptions.borderWidth(polylineOptions.getBorderWidth());
            if (polylineOptions.getColorValues() != null) {
                // Per-segment colors are unboxed into an int[] and paired with an index array
                // 0..n-1, so three colors give index {0, 1, 2}. A null Integer in the list fails
                // during unboxing, and the whole conversion returns null.
                Integer[] colors = polylineOptions.getColorValues().toArray(new Integer[polylineOptions.getColorValues().size()]);
                int[] index = new int[colors.length];
                for (int i = 0; i < colors.length; ++i) {
                    index[i] = i;
                }
                int[] colorsArray = new int[colors.length];
                for (int color = 0; color < colors.length; ++color) {
                    colorsArray[color] = colors[color];
                }
                tencentPolylineOptions.colors(colorsArray, index);
                // Border colors are passed only when there is exactly one per color. If the counts
                // differ, they are dropped without error.
                if (polylineOptions.getBorderColors() != null && polylineOptions.getBorderColors().size() == polylineOptions.getColorValues().size()) {
                    Integer[] borderIntegerArray = polylineOptions.getBorderColors().toArray(new Integer[polylineOptions.getBorderColors().size()]);
                    int[] borderColors = new int[borderIntegerArray.length];
                    for (int bcolor = 0; bcolor < borderIntegerArray.length; ++bcolor) {
                        borderColors[bcolor] = borderIntegerArray[bcolor];
                    }
                    tencentPolylineOptions.borderColors(borderColors);
                }
            }
            if (polylineOptions.getText() != null) {
                // toTencentPolylineText can return null, for example when the text has no segment
                // list, and that null is passed on.
                tencentPolylineOptions.text(toTencentPolylineText(polylineOptions.getText()));
            }
            tencentPolylineOptions.level(polylineOptions.getLevel());
            tencentPolylineOptions.alpha(polylineOptions.getAlpha());
            tencentPolylineOptions.clickable(polylineOptions.isClickable());
            tencentPolylineOptions.arrowSpacing(polylineOptions.getArrowSpacing());
            // colorType must not be null: the helper switches on it, and the exception would make
            // this method return null.
            tencentPolylineOptions.colorType(toTencentColorType(polylineOptions.getColorType()));
            String strColorTextureName = polylineOptions.getStrColorTextureName();
            // A non-empty texture name is applied first. A bitmap color texture, when present, is
            // applied after it, so both calls can happen.
            if (!TextUtils.isEmpty(strColorTextureName)) {
                tencentPolylineOptions.setColorTexture(strColorTextureName);
            }
            if (polylineOptions.getColorTexture() != null) {
                tencentPolylineOptions.colorTexture(BitmapDescriptorFactory.fromBitmap(polylineOptions.getColorTexture().getBitmap()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentPolylineOptions;
    }

    /**
     * Reverse polyline conversion that, like the forward one, catches any failure and returns
     * null. Arrow mode with a texture becomes a custom texture. Otherwise line type 1, or a
     * pattern of more than one entry, sets the dotted flag.
     */
    static com.sankuai.meituan.mapsdk.maps.model.PolylineOptions toMapSdkPolylineOptions(Context context, PolylineOptions polylineOptions) {
        if (isAnyNull(polylineOptions)) return null;
        com.sankuai.meituan.mapsdk.maps.model.PolylineOptions mapSdkPolylineOptions = new com.sankuai.meituan.mapsdk.maps.model.PolylineOptions();
        try {
            mapSdkPolylineOptions.zIndex(polylineOptions.getZIndex());
            mapSdkPolylineOptions.visible(polylineOptions.isVisible());
            List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> latLngList = polylineOptions.getPoints();
            if (latLngList != null) {
                for (com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng : latLngList) {
                    mapSdkPolylineOptions.add(new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
                }
            }
            if (polylineOptions.isArrow() && polylineOptions.getArrowTexture() != null ) {
                mapSdkPolylineOptions.setUseTexture(true);
                mapSdkPolylineOptions.setCustomTexture(com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(polylineOptions.getArrowTexture().getBitmap(context)));
            } else if (polylineOptions.getLineType() == 1 || (polylineOptions.getPattern() != null && polylineOptions.getPattern().size() > 1)) {
                mapSdkPolylineOptions.setDottedLine(true);
            }
            mapSdkPolylineOptions.setLineType(polylineOptions.getLineType());
            mapSdkPolylineOptions.width(polylineOptions.getWidth());
            mapSdkPolylineOptions.color(polylineOptions.getColor());
            // A border-color array of exactly one entry becomes the plain border color. Longer
            // arrays are considered only together with the color list below.
            if (polylineOptions.getBorderColors() != null && polylineOptions.getBorderColors().length == 1) {
                mapSdkPolylineOptions.borderColor(polylineOptions.getBorderColors()[0]);
            }
            mapSdkPolylineOptions.borderWidth(polylineOptions.getBorderWidth());
            if (polylineOptions.getColors() != null) {
                // Only the first row of the two-dimensional colors array is read as the color
                // list, so rows {{a, b}, {...}} give the list {a, b}. An empty outer array throws
                // at row 0, and the method returns null.
                int[][] colorResultArray = polylineOptions.getColors();
                List<Integer> colorList = new ArrayList<>();
                for (int i = 0; i < colorResultArray[0].length; i++) {
                    colorList.add(colorResultArray[0][i]);
                }
                mapSdkPolylineOptions.colorValues(colorList);
                if (polylineOptions.getBorderColors() != null && polylineOptions.getBorderColors().length == polylineOptions.getColors().length) {
                    int[] borderColors = polylineOptions.getBorderColors();
                    List<Integer> borderColorList = new ArrayList<>();
                    for (int i = 0; i < borderColors.length; i++) {
                        borderColorList.add(borderColors[i]);
                    }
                    mapSdkPolylineOptions.borderColors(borderColorList);
                }
            }
            mapSdkPolylineOptions.alpha(polylineOptions.getAlpha());
            mapSdkPolylineOptions.clickable(polylineOptions.isClickable());
            mapSdkPolylineOptions.arrowSpacing(polylineOptions.getArrowSpacing());
            // colorType goes through toMapSdkColorType, which throws on null and so makes this
            // method return null.
            mapSdkPolylineOptions.colorType(toMapSdkColorType(polylineOptions.getColorType()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mapSdkPolylineOptions;
    }

    /**
     * Maps the three color types by name. The result starts as LINE_COLOR_NONE, so any value
     * without a case falls back to it. There is no null guard, so a null type throws to the
     * caller.
     */
    private static PolylineOptions.ColorType toTencentColorType(com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType colorType) {
        PolylineOptions.ColorType result = PolylineOptions.ColorType.LINE_COLOR_NONE;
        switch (colorType) {
            case LINE_COLOR_NONE:
                result = PolylineOptions.ColorType.LINE_COLOR_NONE;
                break;
            case LINE_COLOR_ARGB:
                result = PolylineOptions.ColorType.LINE_COLOR_ARGB;
                break;
            case LINE_COLOR_TEXTURE:
                result = PolylineOptions.ColorType.LINE_COLOR_TEXTURE;
                break;
        }
        return result;
    }

    /**
     * Mirror of toTencentColorType, with the same LINE_COLOR_NONE fallback and the same behaviour
     * on null.
     */
    private static com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType toMapSdkColorType(PolylineOptions.ColorType colorType) {
        com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType result = com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType.LINE_COLOR_NONE;
        switch (colorType) {
            case LINE_COLOR_NONE:
                result = com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType.LINE_COLOR_NONE;
                break;
            case LINE_COLOR_ARGB:
                result = com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType.LINE_COLOR_ARGB;
                break;
            case LINE_COLOR_TEXTURE:
                result = com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType.LINE_COLOR_TEXTURE;
                break;
        }
        return result;
    }

    /**
     * Copies points, stroke, fill, visibility and z-index, with the z-index truncated to int. A
     * null point in the list throws while being read, and the whole result becomes null.
     */
    static PolygonOptions toTencentPolygonOptions(com.sankuai.meituan.mapsdk.maps.model.PolygonOptions polygonOptions) {
        if (isAnyNull()) return null;
        PolygonOptions tencentPolygonOptions = null;
        try {
            tencentPolygonOptions = new PolygonOptions();
            List<LatLng> latLngList = polygonOptions.getPoints();
            if (latLngList != null) {
                for (LatLng latLng : latLngList) {
                    tencentPolygonOptions.add(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
                }
            }
            tencentPolygonOptions.strokeWidth(polygonOptions.getStrokeWidth());
            tencentPolygonOptions.visible(polygonOptions.isVisible());
            tencentPolygonOptions.zIndex((int) polygonOptions.getZIndex());
            tencentPolygonOptions.fillColor(polygonOptions.getFillColor());
            tencentPolygonOptions.strokeColor(polygonOptions.getStrokeColor());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tencentPolygonOptions;
    }

    /**
     * Builds map-SDK bounds southwest first, the opposite of the order used for Tencent bounds in
     * toTencentLatLngBounds. A null corner gives null.
     */
    static com.sankuai.meituan.mapsdk.maps.model.LatLngBounds toMapSdkLatLngBounds(LatLngBounds latLngBounds) {
        if (isAnyNull(latLngBounds, latLngBounds.northeast, latLngBounds.southwest)) {
            return null;
        }
        try {
            com.sankuai.meituan.mapsdk.maps.model.LatLng southwest = new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
            com.sankuai.meituan.mapsdk.maps.model.LatLng northeast = new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
            return new com.sankuai.meituan.mapsdk.maps.model.LatLngBounds(southwest, northeast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * No try is used here: the method only reads two fields of a point already checked to be
     * non-null.
     */
    static com.sankuai.meituan.mapsdk.maps.model.LatLng toMapSdkLatLng(com.tencent.tencentmap.mapsdk.maps.model.LatLng tencentLatlng) {
        if (tencentLatlng == null) return null;
        return new com.sankuai.meituan.mapsdk.maps.model.LatLng(tencentLatlng.latitude, tencentLatlng.longitude);
    }

    /**
     * Converts the location style. The stroke width is truncated to int, so 2.7 becomes 2, and any
     * failure in the builder chain returns null.
     */
    static MyLocationStyle toTencentMyLocationStyle(com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle locationStyle) {
        if (locationStyle == null) {
            return null;
        }
        try {
            MyLocationStyle tencentLocationStyle = new MyLocationStyle();
            // The icon is set only when both the descriptor and its bitmap are non-null.
            if (locationStyle.getMyLocationIcon() != null && locationStyle.getMyLocationIcon().getBitmap() != null) {
                tencentLocationStyle.icon(BitmapDescriptorFactory.fromBitmap(locationStyle.getMyLocationIcon().getBitmap()));
            }
            // The anchor, fill, stroke and location type are always copied, so unset source values
            // are passed through as they are.
            tencentLocationStyle.anchor(locationStyle.getAnchorU(), locationStyle.getAnchorV())
                    .fillColor(locationStyle.getRadiusFillColor())
                    .strokeColor(locationStyle.getStrokeColor())
                    .strokeWidth((int) locationStyle.getStrokeWidth())
                    .myLocationType(locationStyle.getMyLocationType());
            return tencentLocationStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts points in order. Null elements become null entries through toMapSdkLatLng, and a
     * null list fails in the loop, returning null.
     */
    static List<com.sankuai.meituan.mapsdk.maps.model.LatLng> toMapSdkLatLngList(@NonNull List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> latLngList) {
        if (MapModelConverter.isAnyNull()) return null;
        List<com.sankuai.meituan.mapsdk.maps.model.LatLng> latLngs = null;
        try {
            latLngs = new ArrayList<>();
            for (com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng : latLngList) {
                com.sankuai.meituan.mapsdk.maps.model.LatLng lat = MapModelConverter.toMapSdkLatLng(latLng);
                latLngs.add(lat);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return latLngs;
    }

    /**
     * Collects floor names from the building's levels in order, and a missing level list gives an
     * empty name list. The building position is copied as a new point, and the active level index
     * is passed unchanged. A null building or position is caught and yields null.
     */
    static IndoorBuilding toMapSdkIndoorBuilding(com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding tencentIndoorBuilding) {
        if (isAnyNull()) return null;
        try {
            ArrayList<String> floorNameList = new ArrayList<>();
            if (tencentIndoorBuilding.getLevels() != null) {
                for (IndoorLevel indoorLevel : tencentIndoorBuilding.getLevels()) {
                    floorNameList.add(indoorLevel.getName());
                }
            }
            return new IndoorBuilding(tencentIndoorBuilding.getBuidlingId(), tencentIndoorBuilding.getBuildingName(), new com.sankuai.meituan.mapsdk.maps.model.LatLng(tencentIndoorBuilding.getBuildingLatLng().latitude, tencentIndoorBuilding.getBuildingLatLng().longitude), floorNameList, tencentIndoorBuilding.getActiveLevelIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns true when the varargs array itself is null or any element is null. Called with no
     * arguments, the array is empty and the result is false.
     */
    private static boolean isAnyNull(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 地图 SDK 的底图旋转角度和腾讯的刚好相反，需要逆转换
     *
     * @param rotate 旋转大小
     * @return 返回映射之后的旋转大小
     */
    private static float reverseBearing(float rotate) {
        float bearing = rotate;
        // Zero is left as is so that it does not become 360. Otherwise 90 maps to 270 and 270 back
        // to 90, so the function is its own inverse, which lets both camera converters use it.
        // Values outside 0..360 are not wrapped: -30 gives 390.
        if (bearing != 0f) {
            bearing = 360f - bearing;
        }
        return bearing;
    }
}
