/*
 * Converts between the wrapper's own map model types and the map SDK's option and model types, in
 * both directions, as static functions that share no mutable state. Points, bounds, camera
 * positions, markers, polygons, circles, heat overlays and POIs are copied field by field, and a
 * null input gives a null result. Polylines take the longest path: toPolylineOptions picks one of
 * four builders from the polyline's own type and a caller-supplied mode. Those builders turn
 * colors, index breakpoints, borders and arrow images into either per-vertex or per-segment color
 * lists, or into bitmap tiles plus one texture index per segment or vertex. findSegmentIndex,
 * expandColorValues and buildColorIndices map vertex numbers onto the color breakpoints, while
 * createArrowTexture and LineTextureFactory render the tiles.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.meituan.qcs.android.map.MapLog;
import com.meituan.qcs.android.map.business.GeoUtils;
import com.meituan.qcs.android.map.business.LineTextureFactory;
import com.meituan.qcs.android.map.model.BaseBitmapDescriptor;
import com.meituan.qcs.android.map.model.CameraPosition2;
import com.meituan.qcs.android.map.model.CircleData;
import com.meituan.qcs.android.map.model.CircleOptions2;
import com.meituan.qcs.android.map.model.GradientLineOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;
import com.meituan.qcs.android.map.model.MarkerOptions2;
import com.meituan.qcs.android.map.model.Poi2;
import com.meituan.qcs.android.map.model.PolygonOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2;
import com.meituan.qcs.android.map.model.PolylineOptions2.ArrowLineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.GradientLineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.LineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.SolidLineStyle;
import com.meituan.qcs.android.map.model.PolylineOptions2.TextureLineStyle;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions.ColorType;
import com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * api接口入参转接，数据类型转换
 */
final class MapConverter {

    /**
     * Prefix for the debug log lines written by the polyline builders, so their output can be
     * filtered by class.
     */
    private static final String TAG;

    static {
        com.meituan.android.paladin.b.a("a85326f3044c4e42f5f0a004fd886b00");
        TAG = MapConverter.class.getSimpleName();
    }

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private MapConverter() {

    }

    /**
     * 把自己封装的MarkerOptions转换为apiMarker的options
     * @param options markerOption
     * @param isNeedCustomInfoWindow 是否需要自定义
     * @return ApiMarker的option
     */
    static MarkerOptions toMarkerOptions(MarkerOptions2 options, boolean isNeedCustomInfoWindow) {
        // A null options object yields null rather than an empty MarkerOptions, so callers must
        // check the result.
        if (options != null) {
            try {
                MarkerOptions newOptions = new MarkerOptions();
                // The icon is only set when the wrapper has one; its bitmap is fetched with a null
                // argument and wrapped by the SDK factory.
                if (options.getIcon() != null) {
                    newOptions.icon(
                            BitmapDescriptorFactory.fromBitmap(options.getIcon().getBitmap(null)));
                }
                if (options.getPosition() != null) {
                    newOptions.position(toLatLng(options.getPosition()));
                }
                // -1 in either anchor component means "unset". Both components must be set or the
                // SDK default anchor stays; for example (0.5, -1) makes no anchor call at all.
                if (options.getAnchorU() != -1f && options.getAnchorV() != -1f) {
                    newOptions.anchor(options.getAnchorU(), options.getAnchorV());
                }
                // Empty or null snippet and title strings are skipped, so the SDK keeps its own
                // defaults for them.
                if (!TextUtils.isEmpty(options.getSnippet())) {
                    newOptions.snippet(options.getSnippet());
                }
                if (!TextUtils.isEmpty(options.getTitle())) {
                    newOptions.title(options.getTitle());
                }
                newOptions.draggable(options.isDraggable());
                newOptions.visible(options.isVisible());
                // The z-index is truncated toward zero by the int cast, so 2.9 becomes 2 and -0.5
                // becomes 0.
                newOptions.zIndex((int) options.getZIndex());
                newOptions.infoWindowEnable(options.isInfoWindowEnabled());
                // Whether a custom view info window is used comes from the caller's flag, not from
                // the options object.
                newOptions.viewInfoWindow(isNeedCustomInfoWindow);
                return newOptions;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * SDK point to wrapper point. Only latitude and longitude are carried over, and null stays
     * null.
     */
    static LatLng toLatLng(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Wrapper point to SDK point. The explicit null check returns null despite the annotation,
     * which is what the list converters rely on for null elements.
     */
    static com.sankuai.meituan.mapsdk.maps.model.LatLng toLatLng(@NonNull LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Returns a new list of the same size and order; a null list gives null and each null element
     * becomes a null entry.
     */
    static List<LatLng> toLatLngList(List<com.sankuai.meituan.mapsdk.maps.model.LatLng> oldLatlngs) {
        if (oldLatlngs == null) {
            return null;
        }
        List<LatLng> newlatLngs = new ArrayList<>();
        for (com.sankuai.meituan.mapsdk.maps.model.LatLng latLng : oldLatlngs) {
            newlatLngs.add(toLatLng(latLng));
        }
        return newlatLngs;
    }

    /**
     * Mirror of toLatLngList for the SDK direction, used by every builder that adds points to SDK
     * options.
     */
    static List<com.sankuai.meituan.mapsdk.maps.model.LatLng> toSdkLatLngList(
            List<LatLng> oldLatlngs) {
        if (oldLatlngs == null) {
            return null;
        }
        List<com.sankuai.meituan.mapsdk.maps.model.LatLng> newlatLngs = new ArrayList<>();
        for (LatLng latLng : oldLatlngs) {
            newlatLngs.add(toLatLng(latLng));
        }
        return newlatLngs;
    }

    /**
     * 将轨迹类型的画布转化为polylineOption
     *
     * @param type     转换模式（0、1、2）
     * @param polyline 新的polyline
     * @return SDK的PolylineOptions
     */
    static PolylineOptions toPolylineOptions(int type, PolylineOptions2 polyline) {
        // A null polyline gives null here, while each builder handles its own null and empty
        // cases.
        if (polyline == null) {
            return null;
        }
        // A polyline whose own type is 1 or 2 always goes to toPolylineOptionsByType. Any other
        // type is dispatched on the mode: 0 textured, 1 legacy, 2 styled, and any other value also
        // legacy, so mode 7 with own type 0 ends up in the legacy builder.
        if (polyline.getType() != 1 && polyline.getType() != 2) {
            switch (type) {
                case 0:
                    return toPolylineOptionsTextured(polyline);
                case 1:
                    return toPolylineOptionsLegacy(polyline);
                case 2:
                    return toPolylineOptionsStyled(polyline);
                default:
                    return toPolylineOptionsLegacy(polyline);
            }
        } else {
            // The mode is passed on unchanged. ByType only has explicit branches for modes 0 and
            // 1, so mode 2 lands in its default branches (for line type 1 that sets no style at
            // all).
            return toPolylineOptionsByType(type, polyline);
        }
    }
    /**
     * 将PolylineOptions2转化为SDK的PolylineOptions (with style)
     *
     * @param polyline MeituanAPI格式的PolylineOptions
     * @return SDK的PolylineOptions
     */
    static PolylineOptions toPolylineOptionsStyled(@NonNull PolylineOptions2 polyline) {
        // A null polyline gives null; this builder folds alpha into the colors and tiles and never
        // calls options.alpha.
        if (polyline == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        LineStyle style = polyline.getStyle();
        // A missing style is treated as a default ArrowLineStyle.
        if (style == null) {
            style = new ArrowLineStyle();
        }
        List<LatLng> arrPoint = polyline.getPoints();
        // Collects the tile width reported by LineTextureFactory. At the end the line width is the
        // larger of this and the polyline's own width, so the line is never narrower than a tile.
        float maxRectWidth = 0f;
        // Null points return an empty options object, not null, without width, z-index or
        // visibility set.
        if (arrPoint == null) {
            return options;
        } else if (style instanceof GradientLineStyle) {
            // The plain multi-color path is taken only when there is no border and no usable
            // arrow; a descriptor whose bitmap is null counts as having no arrow.
            if (((GradientLineStyle) style).getBorderWidth() == 0f
                    && (((GradientLineStyle) style).getArrowTexture() == null
                            || ((GradientLineStyle) style).getArrowTexture().getBitmap(null) == null)) {
                MapLog.logDebug(TAG + " map2amapPolylineOptionsV3 --> multi color");
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                // Missing colors fall back to one default color, and missing indexes fall back to
                // a single breakpoint at vertex 0, so every segment gets a color.
                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                // One color per segment, so n points need n - 1 colors; with fewer than two points
                // no color list is set at all.
                int arrPointSize = arrPoint.size() - 1;
                if (arrPointSize > 0) {
                    List<Integer> colorArray = new ArrayList<>(); // get color array.
                    int indexesPos;
                    for (int i = 0; i < arrPointSize; i++) {
                        // findSegmentIndex picks the last breakpoint not above the segment number.
                        // With indexes {0,2} and colors {A,B} on 5 points, segments 0 and 1 get A
                        // and segments 2 and 3 get B.
                        indexesPos = findSegmentIndex(indexes, i);
                        // -1 (segment before the first breakpoint) is clamped to 0, and positions
                        // past the color array are clamped to its last color, so colors {A} with
                        // indexes {0,3} colors every segment A.
                        if (indexesPos < 0) {
                            indexesPos = 0;
                        }
                        if (indexesPos > colors.length - 1) {
                            indexesPos = colors.length - 1;
                        }

                        // Alpha is merged into each ARGB value here because this builder sets no
                        // alpha on the options.
                        colorArray.add(i, GeoUtils.applyAlpha(polyline.getAlpha(), colors[indexesPos]));
                    }
                    options.colorValues(colorArray);
                }
            } else { // gradient colors with borderWidth or arrow
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                int[] tBorderColors = ((GradientLineStyle) style).getBorderColors();

                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                // The border color array gets its own single default, used only when border width
                // is positive.
                if (tBorderColors == null || tBorderColors.length <= 0) {
                    tBorderColors = new int[]{0xFFEC5330};
                }
                // Maps each fill color to its border color. Equal fill colors collapse into one
                // entry, so one tile is built per distinct color and the last border color given
                // for that color wins.
                Map<Integer, Integer> tBorderColorMap = new HashMap<>();
                // arrowTexMap,索引以及 arrowTex 集合
                Map<Integer, Integer> arrowTexIndexMap = new HashMap<>();
                List<BitmapDescriptor> arrowTexList = new ArrayList<>();
                List<Integer> segmentRectIndexList = new ArrayList<>();
                Bitmap arrowTexture = null;
                int tBorderColor = 0;
                //param tBorderColorMap border color map
                for (int i = 0; i < colors.length; i++) {
                    // With border width 0 every color maps to border 0. Otherwise a shorter border
                    // array reuses its last entry: colors {A,B,C} with borders {X,Y} give A→X,
                    // B→Y, C→Y.
                    if (((GradientLineStyle) style).getBorderWidth() > 0f) {
                        tBorderColor = (i > tBorderColors.length - 1 ? // get border color
                                tBorderColors[tBorderColors.length - 1] : tBorderColors[i]);
                    }
                    tBorderColorMap.put(colors[i], tBorderColor);
                }

                // The arrow bitmap may stay null, in which case the factory gets no arrow image.
                if (((GradientLineStyle) style).getArrowTexture() != null) {
                    arrowTexture = ((GradientLineStyle) style).getArrowTexture().getBitmap(null);
                }
                // j is each tile's position in arrowTexList and is recorded in arrowTexIndexMap.
                // HashMap iteration order decides the list order, but segments look their tile up
                // through the map, so the pairing still holds.
                int j = 0;
                for (Map.Entry<Integer, Integer> entry : tBorderColorMap.entrySet()) {
                    Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int)
                            polyline.getWidth(), // icon + border each rect.
                            ((GradientLineStyle) style).getArrowSpacing(), // rect.
                            arrowTexture, // arrow texture icon.
                            entry.getKey(), // each rect color.
                            ((GradientLineStyle) style).getBorderWidth(), // one rect border width.
                            entry.getValue(), // Border Color
                            polyline.getAlpha());
                    if (pair != null) {
                        // maxRectWidth ends up as the width of the last tile built in iteration
                        // order; a null pair adds no tile and does not advance j.
                        maxRectWidth = pair.second;
                        arrowTexList.add(j, BitmapDescriptorFactory.fromBitmap(pair.first));
                        arrowTexIndexMap.put(entry.getKey(), j);
                        j++;
                    }
                }
                // Builds one texture index per segment using the same breakpoint lookup and
                // clamping as the plain path.
                int pointLength = arrPoint.size();
                for (int i = 0; i < pointLength - 1; i++) {
                    int colorPos = findSegmentIndex(indexes, i);
                    if (colorPos < 0) {
                        colorPos = 0;
                    }
                    if (colorPos > colors.length - 1) {
                        colorPos = colors.length - 1;
                    }
                    // The segment's fill color is turned back into the position of its tile via
                    // arrowTexIndexMap.
                    segmentRectIndexList.add(arrowTexIndexMap.get(colors[colorPos]));
                }

                options.setCustomTextureList(arrowTexList);
                options.setCustomTextureIndex(segmentRectIndexList);
                // The tiled gradient is also flagged as a dotted line in this builder, unlike the
                // same branch in toPolylineOptionsTextured.
                options.setDottedLine(true);
            }
        } else if (style instanceof TextureLineStyle) { // texture color
            // A texture style passes 0 for color, border width and border color, so only the
            // texture image and spacing shape the tile.
            Bitmap arrowTexture = null;
            if (((TextureLineStyle) style).getTexture() != null) {
                arrowTexture = ((TextureLineStyle) style).getTexture().getBitmap(null);
            }
            Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int) polyline.getWidth(),
                    ((TextureLineStyle) style).getSpacing(),
                    arrowTexture, 0, 0,
                    0, polyline.getAlpha());
            if (pair == null) {
                maxRectWidth = 0f;
            } else {
                maxRectWidth = pair.second;
                // The texture is applied only when there is at least one segment. With a single
                // point the options keep only the width, z-index and visibility set below.
                if (arrPoint.size() - 1 > 0) {
                    options.setUseTexture(true);
                    options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(pair.first));
                    options.setDottedLine(true);
                }
            }
        } else if (style instanceof SolidLineStyle) { // one color
            // A solid style is sent as a dotted single color with the polyline alpha merged into
            // it.
            SolidLineStyle tRectLineStyle = (SolidLineStyle) style;
            options.setDottedLine(true);
            options.color(GeoUtils.applyAlpha(polyline.getAlpha(), tRectLineStyle.getColor()));
        } else {
            // Any style subclass not matched above is replaced by a default ArrowLineStyle before
            // the cast, so the cast cannot fail.
            if (!(style instanceof ArrowLineStyle)) {
                style = new ArrowLineStyle();
            }
            ArrowLineStyle tArrowStyle = (ArrowLineStyle) style;
            // No border and no usable arrow bitmap means one plain color with alpha merged in;
            // otherwise a single tile is rendered.
            if (tArrowStyle.getBorderWidth() == 0
                    && (tArrowStyle.getArrowTexture() == null
                            || tArrowStyle.getArrowTexture().getBitmap(null) == null)) {
                MapLog.logDebug(TAG + " map2amapPolylineOptionsV3 --> single color");
                options.color(GeoUtils.applyAlpha(polyline.getAlpha(), tArrowStyle.getColor()));
            } else {
                Bitmap arrowTexture = null;
                if (tArrowStyle.getArrowTexture() != null) {
                    arrowTexture = tArrowStyle.getArrowTexture().getBitmap(null);
                }
                Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int) polyline.getWidth(),
                        tArrowStyle.getSpacing(),
                        arrowTexture, tArrowStyle.getColor(), tArrowStyle.getBorderWidth(),
                        tArrowStyle.getBorderColor(), polyline.getAlpha());
                if (pair == null) {
                    maxRectWidth = 0f;
                } else {
                    maxRectWidth = pair.second;
                    if (arrPoint.size() - 1 > 0) {
                        options.setUseTexture(true);
                        options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(pair.first));
                        options.setDottedLine(true);
                    }
                }
            }
        }
        // Points are added after the style settings. The list is read again from the polyline, and
        // an empty list adds nothing.
        List<LatLng> points = polyline.getPoints();
        if (points != null && points.size() > 0) {
            List<com.sankuai.meituan.mapsdk.maps.model.LatLng> latLngs = toSdkLatLngList(points);
            options.addAll(latLngs);
        }

        // The width is cast to int after taking the larger value: a 64 px tile on a 20 px line
        // gives 64, and 20.7 with no tile gives 20.
        options.width((int) Math.max(maxRectWidth, polyline.getWidth()));
        options.zIndex((int) polyline.getZIndex());
        options.visible(polyline.isVisible());
        return options;
    }

    /**
     * 将PolylineOptions2转化为旧系统的PolylineOptions (兼容)
     *
     * @param polyline MeituanAPI格式的PolylineOptions
     * @return SDK的PolylineOptions
     */
    static PolylineOptions toPolylineOptionsLegacy(PolylineOptions2 polyline) {
        // Expects a non-null polyline, which is read straight away. This builder works in
        // per-vertex ARGB colors and sets alpha through the options.
        PolylineOptions options = new PolylineOptions();
        LineStyle style = polyline.getStyle();
        if (style == null) {
            style = new ArrowLineStyle();
        }
        List<LatLng> arrPoint = polyline.getPoints();
        // Null points give an empty options object, as in the other builders.
        if (arrPoint == null) {
            return options;
        }
        if (style instanceof GradientLineStyle) {
            // Only the descriptor is checked here, not its bitmap, so a descriptor with a null
            // bitmap still takes the arrow branch below.
            if (((GradientLineStyle) style).getBorderWidth() == 0f
                    && ((GradientLineStyle) style).getArrowTexture() == null) {
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                // ARGB color type with line type 0. buildColorIndices gives one color per point,
                // not per segment, so 5 points yield 5 colors.
                options.colorType(ColorType.LINE_COLOR_ARGB);
                options.setLineType(0);
                options.colorValues(buildColorIndices(indexes, colors, polyline.getPoints()));
            } else { // gradient colors with borderWidth or arrow
                options.colorType(ColorType.LINE_COLOR_ARGB);
                options.setLineType(0);
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                int[] tBorderColors = ((GradientLineStyle) style).getBorderColors();
                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                if (tBorderColors == null || tBorderColors.length <= 0) {
                    tBorderColors = new int[]{0xFFEC5330};
                }
                // Fill colors are expanded per point first; border colors are expanded with the
                // same breakpoints only when a border width is set.
                List<Integer> mainColors = buildColorIndices(indexes, colors, polyline.getPoints());
                options.colorValues(mainColors);
                List<Integer> borderColors;
                if (((GradientLineStyle) style).getBorderWidth() > 0f) {
                    // Border colors shorter than the breakpoints are padded with their last entry
                    // inside buildColorIndices, so each vertex has a border color.
                    borderColors = buildColorIndices(indexes, tBorderColors, polyline.getPoints());
                    options.borderColors(borderColors);
                    options.borderWidth(((GradientLineStyle) style).getBorderWidth());
                }
                if (((GradientLineStyle) style).getArrowTexture() != null) {
                    options.setUseTexture(true);
                    options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(
                            ((GradientLineStyle) style).getArrowTexture().getBitmap(null)));
                    // The SDK arrow spacing is the style spacing plus 8 here and in the
                    // arrow-style branch, but plus 32 for plain textures.
                    options.arrowSpacing(((GradientLineStyle) style).getArrowSpacing() + 8);
                }
            }
        } else if (style instanceof TextureLineStyle) { // texture color
            options.colorType(ColorType.LINE_COLOR_ARGB);
            options.setLineType(0);
            // A texture style gets color value 0 for every point, so only the texture supplies the
            // line's look.
            int[] tPointColor = {0};
            int[] tPointIndex = {0};
            List<Integer> mainColors = buildColorIndices(tPointIndex, tPointColor, polyline.getPoints());
            options.colorValues(mainColors);
            if (((TextureLineStyle) style).getTexture() != null) {
                options.setUseTexture(true);
                options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(
                        ((TextureLineStyle) style).getTexture().getBitmap(null)));
                options.arrowSpacing(((TextureLineStyle) style).getSpacing() + 32);
            }
        } else if (style instanceof SolidLineStyle) { // one color
            SolidLineStyle tRectLineStyle = (SolidLineStyle) style;
            options.setDottedLine(true);
            // The solid color is passed without alpha merged in; the options.alpha call at the end
            // covers transparency in this builder.
            options.color(tRectLineStyle.getColor());
        } else {
            if (!(style instanceof ArrowLineStyle)) {
                style = new ArrowLineStyle();
            }
            ArrowLineStyle tArrowStyle = (ArrowLineStyle) style;
            // Plain single color when there is neither border nor arrow descriptor.
            if (tArrowStyle.getBorderWidth() == 0 && tArrowStyle.getArrowTexture() == null) {
                options.colorType(ColorType.LINE_COLOR_ARGB);
                options.setLineType(0);
                options.color(tArrowStyle.getColor());
            } else {
                options.colorType(ColorType.LINE_COLOR_ARGB);
                options.setLineType(0);
                // With a border or arrow, the single arrow-style color is repeated once per point
                // through a one-breakpoint expansion.
                int[] tPointColor = {tArrowStyle.getColor()};
                int[] tPointIndex = {0};
                List<Integer> mainColors = buildColorIndices(tPointIndex, tPointColor, polyline.getPoints());
                options.colorValues(mainColors);
                if (tArrowStyle.getBorderWidth() > 0) {
                    // The border color is likewise repeated once per point, matching the length of
                    // the fill color list.
                    List<Integer> borderColors = new ArrayList<>();
                    int borderColorSize = polyline.getPoints().size();
                    for (int i = 0; i < borderColorSize; i++) {
                        borderColors.add(Integer.valueOf(tArrowStyle.getBorderColor()));
                    }
                    options.borderColors(borderColors);
                    options.borderWidth(tArrowStyle.getBorderWidth());
                }
                if (tArrowStyle.getArrowTexture() != null) {
                    options.setUseTexture(true);
                    options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(
                            tArrowStyle.getArrowTexture().getBitmap(null)));
                    options.arrowSpacing(tArrowStyle.getSpacing() + 8);
                }
            }
        }
        List<LatLng> points = polyline.getPoints();
        if (points != null && points.size() > 0) {
            // Points are converted into an array and added in one call, unlike the list-based
            // addAll in the other builders.
            int size = points.size();
            com.sankuai.meituan.mapsdk.maps.model.LatLng[] tMapLatLngs = new com.sankuai.meituan.mapsdk.maps.model.LatLng[size];
            for (int i = 0; i < size; i++) {
                tMapLatLngs[i] = toLatLng(points.get(i));
            }
            options.add(tMapLatLngs);
        }
        // Alpha, width and clickability are copied as given; the width is not compared with any
        // tile size in this builder.
        options.alpha(polyline.getAlpha());
        options.width(polyline.getWidth());
        options.zIndex((int) polyline.getZIndex());
        options.visible(polyline.isVisible());
        options.clickable(polyline.isClickable());
        return options;
    }

    /*
     * 按索引区间为每个点展开颜色，颜色数少于索引数时以最后一个颜色补齐
     */
    private static List<Integer> buildColorIndices(int[] indexes, int[] colors, List<LatLng> points) {
        // Returns one color per point. It is empty when indexes, colors or points are empty, and
        // points must be non-null whenever both arrays are non-empty.
        List<Integer> result = new ArrayList<>();
        if (indexes != null && indexes.length > 0 && colors != null && colors.length > 0 && points.size() > 0) {
            int[] paddedColors;
            // When there are fewer colors than breakpoints, the tail is filled with the last
            // color: indexes {0,3,5} with colors {A,B} become padded {A,B,B}.
            if (colors.length < indexes.length) {
                paddedColors = new int[indexes.length];
                int lastColorPos = colors.length - 1;
                for (int i = 0; i < indexes.length; i++) {
                    if (i >= lastColorPos) {
                        paddedColors[i] = colors[lastColorPos];
                    } else {
                        paddedColors[i] = colors[i];
                    }
                }
            } else {
                paddedColors = colors;
            }
            int size = points.size();
            // Vertices before the first breakpoint take the first color.
            int currentColor = colors[0];
            int nextIndicesIndex = 0;
            for (int i = 0; i < size; i++) {
                // Breakpoints are consumed in order and only on an exact match, so they must be
                // ascending and within the point range. Indexes {0,3,5} with {A,B,B} on 6 points
                // give A,A,A,B,B,B.
                if (nextIndicesIndex < indexes.length && indexes[nextIndicesIndex] == i) {
                    currentColor = paddedColors[nextIndicesIndex];
                    nextIndicesIndex++;
                }
                result.add(Integer.valueOf(currentColor));
            }
        }
        return result;
    }

    /**
     * 将PolylineOptions2转化为SDK的PolylineOptions (with style)
     *
     * @param polyline MeituanAPI格式的PolylineOptions
     * @return SDK的PolylineOptions
     */
    static PolylineOptions toPolylineOptionsTextured(@NonNull PolylineOptions2 polyline) {
        // Same shape as toPolylineOptionsStyled, except that textured styles always go through a
        // tile list with per-segment indices and the options also get alpha.
        if (polyline == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        LineStyle style = polyline.getStyle();
        if (style == null) {
            style = new ArrowLineStyle();
        }
        List<LatLng> arrPoint = polyline.getPoints();
        float maxRectWidth = 0f;
        // Null points return an empty, non-null options object.
        if (arrPoint == null) {
            return options;
        } else if (style instanceof GradientLineStyle) {
            // No border and no usable arrow bitmap selects the plain per-segment color list;
            // otherwise tiles are built per distinct fill color.
            if (((GradientLineStyle) style).getBorderWidth() == 0f
                    && (((GradientLineStyle) style).getArrowTexture() == null
                    || ((GradientLineStyle) style).getArrowTexture().getBitmap(null) == null)) {
                MapLog.logDebug(TAG + " map2amapPolylineOptionsV3 --> multi color");
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                // Segment count is points minus one. Example: indexes {0,2}, colors {A,B}, 5
                // points give A,A,B,B with alpha merged in.
                int arrPointSize = arrPoint.size() - 1;
                if (arrPointSize > 0) {
                    List<Integer> colorArray = new ArrayList<>(); // get color array.
                    int indexesPos;
                    for (int i = 0; i < arrPointSize; i++) {
                        indexesPos = findSegmentIndex(indexes, i);
                        if (indexesPos < 0) {
                            indexesPos = 0;
                        }
                        if (indexesPos > colors.length - 1) {
                            indexesPos = colors.length - 1;
                        }

                        colorArray.add(i, GeoUtils.applyAlpha(polyline.getAlpha(), colors[indexesPos]));
                    }
                    options.colorValues(colorArray);
                }
            } else { // gradient colors with borderWidth or arrow
                int[] colors = ((GradientLineStyle) style).getColors();
                int[] indexes = ((GradientLineStyle) style).getIndexes();
                int[] tBorderColors = ((GradientLineStyle) style).getBorderColors();

                if (colors == null || colors.length <= 0) {
                    colors = new int[]{0xFF6EC310};
                }
                if (indexes == null || indexes.length <= 0) {
                    indexes = new int[]{0};
                }
                if (tBorderColors == null || tBorderColors.length <= 0) {
                    tBorderColors = new int[]{0xFFEC5330};
                }
                // Keyed by fill color, so repeated colors share one tile and the last border
                // assigned to that color wins.
                Map<Integer, Integer> tBorderColorMap = new HashMap<>();
                // arrowTexMap,索引以及 arrowTex 集合
                Map<Integer, Integer> arrowTexIndexMap = new HashMap<>();
                List<BitmapDescriptor> arrowTexList = new ArrayList<>();
                List<Integer> segmentRectIndexList = new ArrayList<>();
                Bitmap arrowTexture = null;
                int tBorderColor = 0;
                //param tBorderColorMap border color map
                for (int i = 0; i < colors.length; i++) {
                    // Border colors are only looked up when a border width is set; a short border
                    // array reuses its last entry.
                    if (((GradientLineStyle) style).getBorderWidth() > 0f) {
                        tBorderColor = (i > tBorderColors.length - 1 ? // get border color
                                tBorderColors[tBorderColors.length - 1] : tBorderColors[i]);
                    }
                    tBorderColorMap.put(colors[i], tBorderColor);
                }

                if (((GradientLineStyle) style).getArrowTexture() != null) {
                    arrowTexture = ((GradientLineStyle) style).getArrowTexture().getBitmap(null);
                }
                // Tiles are numbered in HashMap iteration order; segments reach them through
                // arrowTexIndexMap, so the order does not matter.
                int j = 0;
                for (Map.Entry<Integer, Integer> entry : tBorderColorMap.entrySet()) {
                    Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int)
                            polyline.getWidth(), // icon + border each rect.
                            ((GradientLineStyle) style).getArrowSpacing(), // rect.
                            arrowTexture, // arrow texture icon.
                            entry.getKey(), // each rect color.
                            ((GradientLineStyle) style).getBorderWidth(), // one rect border width.
                            entry.getValue(), // Border Color
                            polyline.getAlpha());
                    if (pair != null) {
                        // The reported tile width from the last successful build is what later
                        // widens the line.
                        maxRectWidth = pair.second;
                        arrowTexList.add(j, BitmapDescriptorFactory.fromBitmap(pair.first));
                        arrowTexIndexMap.put(entry.getKey(), j);
                        j++;
                    }
                }
                // One tile index per segment, using the same clamped breakpoint lookup as the
                // plain branch.
                int pointLength = arrPoint.size();
                for (int i = 0; i < pointLength - 1; i++) {
                    int colorPos = findSegmentIndex(indexes, i);
                    if (colorPos < 0) {
                        colorPos = 0;
                    }
                    if (colorPos > colors.length - 1) {
                        colorPos = colors.length - 1;
                    }
                    segmentRectIndexList.add(arrowTexIndexMap.get(colors[colorPos]));
                }

                options.setCustomTextureList(arrowTexList);
                // Unlike the styled builder, no dotted-line flag is set for the tiled gradient.
                options.setCustomTextureIndex(segmentRectIndexList);
            }
        } else if (style instanceof TextureLineStyle) { // texture color
            // A texture style becomes a one-tile list with index 0 for every segment: 4 points
            // give indices 0,0,0.
            List<BitmapDescriptor> arrowTexList = new ArrayList<>();
            List<Integer> segmentRectIndexList = new ArrayList<>();
            Bitmap arrowTexture = null;
            if (((TextureLineStyle) style).getTexture() != null) {
                arrowTexture = ((TextureLineStyle) style).getTexture().getBitmap(null);
            }
            Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int) polyline.getWidth(),
                    ((TextureLineStyle) style).getSpacing(),
                    arrowTexture, 0, 0,
                    0, polyline.getAlpha());
            if (pair == null) {
                maxRectWidth = 0f;
            } else {
                maxRectWidth = pair.second;
                arrowTexList.add(BitmapDescriptorFactory.fromBitmap(pair.first));
                int pointLength = arrPoint.size() - 1;
                // With fewer than two points the list is never attached, so the options carry no
                // texture.
                if (pointLength > 0) {
                    for (int i = 0; i < pointLength; i++) {
                        segmentRectIndexList.add(0);
                    }
                    options.setCustomTextureList(arrowTexList);
                    options.setCustomTextureIndex(segmentRectIndexList);
                }
            }
        } else if (style instanceof SolidLineStyle) { // one color
            // Solid style: dotted single color with alpha merged in.
            SolidLineStyle tRectLineStyle = (SolidLineStyle) style;
            options.setDottedLine(true);
            options.color(GeoUtils.applyAlpha(polyline.getAlpha(), tRectLineStyle.getColor()));
        } else {
            // Unknown style subclasses become a default ArrowLineStyle before the cast.
            if (!(style instanceof ArrowLineStyle)) {
                style = new ArrowLineStyle();
            }
            ArrowLineStyle tArrowStyle = (ArrowLineStyle) style;
            // A descriptor whose bitmap is null counts as no arrow, so without a border this falls
            // to the plain single color.
            if (tArrowStyle.getBorderWidth() == 0
                    && (tArrowStyle.getArrowTexture() == null
                    || tArrowStyle.getArrowTexture().getBitmap(null) == null)) {
                MapLog.logDebug(TAG + " map2amapPolylineOptionsV3 --> single color");
                options.color(GeoUtils.applyAlpha(polyline.getAlpha(), tArrowStyle.getColor()));
            } else {
                // Border or arrow present: one tile for the single color, referenced by index 0
                // from every segment.
                List<BitmapDescriptor> arrowTexList = new ArrayList<>();
                List<Integer> segmentRectIndexList = new ArrayList<>();
                Bitmap arrowTexture = null;
                if (tArrowStyle.getArrowTexture() != null) {
                    arrowTexture = tArrowStyle.getArrowTexture().getBitmap(null);
                }
                Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int) polyline.getWidth(),
                        tArrowStyle.getSpacing(),
                        arrowTexture, tArrowStyle.getColor(), tArrowStyle.getBorderWidth(),
                        tArrowStyle.getBorderColor(), polyline.getAlpha());
                if (pair == null) {
                    maxRectWidth = 0f;
                } else {
                    maxRectWidth = pair.second;
                    arrowTexList.add(BitmapDescriptorFactory.fromBitmap(pair.first));
                    int pointLength = arrPoint.size() - 1;
                    if (pointLength > 0) {
                        for (int i = 0; i < pointLength; i++) {
                            segmentRectIndexList.add(0);
                        }
                        options.setCustomTextureList(arrowTexList);
                        options.setCustomTextureIndex(segmentRectIndexList);
                    }
                }
            }
        }
        // Points are appended after styling; an empty or null list adds none.
        List<LatLng> points = polyline.getPoints();
        if (points != null && points.size() > 0) {
            List<com.sankuai.meituan.mapsdk.maps.model.LatLng> latLngs = toSdkLatLngList(points);
            options.addAll(latLngs);
        }

        options.alpha(polyline.getAlpha());
        // Here the width stays a float; a tile width larger than the polyline width wins.
        options.width(Math.max(maxRectWidth, polyline.getWidth()));
        options.zIndex((int) polyline.getZIndex());
        options.visible(polyline.isVisible());

        return options;
    }
    /**
     * polylineOptions convertor
     *
     * @param type     PolylineOptions mode
     * @param polyline polylineOptionsV2
     * @return converted PolylineOptions
     */
    static PolylineOptions toPolylineOptionsByType(int type, PolylineOptions2 polyline) {
        // Builds options from the polyline's own line type, with the mode choosing between
        // texture-list output (mode 0) and SDK color-type output (mode 1). Expects a non-null
        // polyline.
        PolylineOptions resultOptions = new PolylineOptions();
        // Holds the tile size reported by createArrowTexture or applyStyleAndGetWidth; it only
        // widens the line at the end.
        float borderWidth = 0f;
        // Line types 0 to 4 have explicit branches; any other value goes to the innerType helpers
        // in the default branch.
        int lineType = polyline.getLineType();
        //polyline new style expand by menthod mode
        switch (lineType) {
            case 0:    // line solid
                switch (type) {
                    case 0:
                        // Arrow tiles are built only when the default arrow is on or a texture
                        // name is given; with no name, the asset "default_arrow_texture.png" is
                        // used.
                        if (polyline.isDefaultArrow() || !TextUtils.isEmpty(polyline.getTextureName())) {
                            // Nothing is set when points are null or empty, because the index list
                            // is sized from the points.
                            if (polyline.getPoints() != null && polyline.getPoints().size() != 0) {
                                String textureName = TextUtils.isEmpty(polyline.getTextureName())
                                        ? "default_arrow_texture.png"
                                        : polyline.getTextureName();
                                Pair<Bitmap, Float> textureInfo = createArrowTexture((int)
                                                polyline.getWidth(),
                                        polyline.getTextureSpacing(), textureName, polyline.getColor());

                                // The tile side length becomes the minimum line width applied at
                                // the end.
                                borderWidth = textureInfo.second;
                                List<BitmapDescriptor> textureList = new ArrayList<>();
                                textureList.add(BitmapDescriptorFactory.fromBitmap(textureInfo.first));
                                List<Integer> textureIndexList = new ArrayList<>();
                                // One index per point, all 0, so the index list has as many
                                // entries as points, not segments.
                                for (LatLng latLng : polyline.getPoints()) {
                                    textureIndexList.add(0);
                                }
                                resultOptions.setCustomTextureList(textureList);
                                resultOptions.setCustomTextureIndex(textureIndexList);
                            }
                        } else {
                            // Without an arrow, mode 0 draws a plain ARGB single color.
                            resultOptions.colorType(ColorType.LINE_COLOR_ARGB);
                            resultOptions.setLineType(0);
                            resultOptions.color(polyline.getColor());
                        }
                        break;
                    default:
                        // Every mode other than 0 gets the ARGB single color and then, if
                        // requested, SDK arrow texture flags via applyArrowTexture.
                        resultOptions.colorType(ColorType.LINE_COLOR_ARGB);
                        resultOptions.setLineType(0);
                        resultOptions.color(polyline.getColor());
                        applyArrowTexture(resultOptions, polyline);
                        break;
                }
                break;
            case 1: // color list arrow texture
                switch (type) {
                    case 0:
                        if (polyline.isDefaultArrow() || !TextUtils.isEmpty(polyline.getTextureName())) {
                            // Colors are expanded to one per point before tiles are built; an
                            // empty expansion means no texture is set.
                            List<Integer> colorValues = expandColorValues(polyline);
                            if (colorValues.size() > 0) {
                                String textureName = TextUtils.isEmpty(polyline.getTextureName())
                                        ? "default_arrow_texture.png"
                                        : polyline.getTextureName();
                                // The caches keep one tile per distinct color. indexCache maps a
                                // color to its tile position, so colors A,A,B,A give tiles [A,B]
                                // and indices 0,0,1,0.
                                SparseArrayCompat<Bitmap> cache = new SparseArrayCompat<>();
                                SparseIntArray indexCache = new SparseIntArray();
                                List<BitmapDescriptor> textureList = new ArrayList<>();
                                List<Integer> textureIndexList = new ArrayList<>();
                                for (int color : colorValues) {
                                    if (cache.get(color) == null) {
                                        Pair<Bitmap, Float> textureInfo = createArrowTexture((int)
                                                        polyline.getWidth(), polyline.getTextureSpacing(),
                                                textureName, color);
                                        Bitmap texture = textureInfo.first;
                                        // borderWidth keeps the size of the last tile built; all
                                        // tiles use the same width and spacing, only the color
                                        // differs.
                                        borderWidth = textureInfo.second;
                                        cache.put(color, texture);
                                        indexCache.put(color, textureList.size());
                                        textureList.add(BitmapDescriptorFactory.fromBitmap(texture));
                                    }
                                    textureIndexList.add(indexCache.get(color));
                                }
                                resultOptions.setCustomTextureList(textureList);
                                resultOptions.setCustomTextureIndex(textureIndexList);
                            }
                        } else {
                            // Without an arrow, mode 0 gets the expanded per-point colors
                            // directly.
                            List<Integer> colorValues = expandColorValues(polyline);
                            if (colorValues.size() > 0) {
                                resultOptions.colorValues(colorValues);
                            }
                        }
                        break;
                    case 1:
                        resultOptions.colorType(ColorType.LINE_COLOR_ARGB);
                        resultOptions.setLineType(0);
                        // Mode 1 sends the per-point colors with ARGB type and line type 0, then
                        // adds SDK arrow flags if requested.
                        List<Integer> colorValues = expandColorValues(polyline);
                        if (colorValues.size() > 0) {
                            resultOptions.colorValues(colorValues);
                        }
                        applyArrowTexture(resultOptions, polyline);
                        break;
                    default:
                        break;
                }
                break;
            case 2: // dot line solid
                switch (type) {
                    case 0:
                        // Mode 0 dotted line with a single color.
                        resultOptions.setDottedLine(true);
                        resultOptions.color(polyline.getColor());
                        break;
                    case 1:
                        resultOptions.colorType(ColorType.LINE_COLOR_ARGB);
                        resultOptions.setLineType(2);
                        // Mode 1 dotted line uses line type 2 with per-point colors; an empty
                        // expansion leaves no color list.
                        List<Integer> colorValues = expandColorValues(polyline);
                        if (colorValues.size() > 0) {
                            resultOptions.colorValues(colorValues);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3: // dot line texture
                switch (type) {
                    case 0:
                        resultOptions.setDottedLine(true);
                        // Mode 0 loads the named asset as a custom texture on a dotted line.
                        resultOptions.setCustomTexture(
                                BitmapDescriptorFactory.fromAsset(polyline.getTextureName()));
                        break;
                    case 1:
                        resultOptions.colorType(ColorType.LINE_COLOR_TEXTURE);
                        resultOptions.setLineType(2);
                        // Mode 1 passes the texture name itself with texture color type and line
                        // type 2.
                        resultOptions.setColorTexture(polyline.getTextureName());
                        break;
                    default:
                        break;
                }
                break;
            case 4: // dot line texture arrow
                switch (type) {
                    case 0:
                        // Same asset texture as line type 3 in mode 0, but without the dotted
                        // flag.
                        resultOptions.setCustomTexture(
                                BitmapDescriptorFactory.fromAsset(polyline.getTextureName()));
                        break;
                    case 1:
                        resultOptions.colorType(ColorType.LINE_COLOR_TEXTURE);
                        // Mode 1 uses texture color type with line type 1 instead of 2.
                        resultOptions.setLineType(1);
                        resultOptions.setColorTexture(polyline.getTextureName());
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (type) {
                    case 0:
                        // Unknown line types fall back to the innerType-driven helpers; only the
                        // mode 0 helper reports a tile width.
                        borderWidth = applyStyleAndGetWidth(polyline, resultOptions);
                        break;
                    case 1:
                        applyColorTexture(polyline, resultOptions);
                        break;
                    default:
                        break;
                }
                break;
        }
        List<LatLng> points = polyline.getPoints();
        if (points != null && points.size() > 0) {
            List<com.sankuai.meituan.mapsdk.maps.model.LatLng> latLngs = toSdkLatLngList(points);
            resultOptions.addAll(latLngs);
        }
        resultOptions.alpha(polyline.getAlpha());
        // Final width is the larger of the tile size and the polyline width, so a 64 px tile on a
        // 10 px line gives 64.
        resultOptions.width(Math.max(borderWidth, polyline.getWidth()));
        resultOptions.zIndex((int) polyline.getZIndex());
        resultOptions.visible(polyline.isVisible());
        // Clickability comes from isLegacyClickable here, not from isClickable as in the legacy
        // builder.
        resultOptions.clickable(polyline.isLegacyClickable());
        return resultOptions;
    }

    // sorts the keys ascending and moves the values along,
    // keeping the pairing between the two arrays
    private static void sortParallel(int[] keys, int[] values) {
        // Insertion sort over the first min(keys, values) entries; the strict comparison leaves
        // equal keys in their original order. Keys {5,0,3} with values {B,A,C} become {0,3,5} and
        // {A,C,B}.
        int len = Math.min(keys.length, values.length);

        int i;
        int j;

        for (i = 1; i < len; i++) {
            if (keys[i] < keys[i - 1]) {
                j = i - 1;
                // Walks left to the last key not greater than keys[i]; j + 1 is where keys[i]
                // belongs.
                while (j >= 0 && keys[i] < keys[j])
                    j--;
                j++;
                // Both arrays get the same rotation, so each key keeps its value.
                shiftElement(keys, j, i);
                shiftElement(values, j, i);
            }
        }
    }

    /*
     * 构建color/border/textures对应的索引
     */
    @NonNull
    private static List<Integer> expandColorValues(PolylineOptions2 polyline) {
        // Expands the polyline's index breakpoints and colors into one color per point; an empty
        // list means there is nothing to expand.
        int[] tPointIndex = polyline.getIndexes();
        int[] tPointColor = polyline.getColors();
        List<LatLng> pointLList = polyline.getPoints();
        List<Integer> tColors = new ArrayList<>();
        // Points are only read after both arrays pass the check, so they must be non-null whenever
        // indexes and colors are both non-empty.
        if (tPointIndex != null && tPointIndex.length > 0
                && tPointColor != null && tPointColor.length > 0
                && pointLList.size() > 0) {
            // Sorts, in place, the arrays returned by the polyline getters, so breakpoints can be
            // consumed in ascending order below.
            sortParallel(tPointIndex, tPointColor);
            int[] tLineColors = new int[pointLList.size()];
            // Points before the first breakpoint take the first color after sorting.
            int colorIndex = tPointColor[0];
            int nextIndicesIndex = 0;
            for (int i = 0; i < tLineColors.length; i++) {
                // Advances only on an exact match. Indexes {0,2} with colors {A,B} on 5 points
                // give A,A,B,B,B; a duplicate breakpoint is matched only once.
                if (nextIndicesIndex < tPointIndex.length && tPointIndex[nextIndicesIndex] == i) {
                    colorIndex = tPointColor[nextIndicesIndex];
                    nextIndicesIndex++;
                }
                tLineColors[i] = colorIndex;
            }

            for (int tColor : tLineColors) {
                tColors.add(Integer.valueOf(tColor));
            }
        }
        return tColors;
    }

    /**
     * 构建默认箭头位图和长度
     *
     * @param lineWidth    道路线宽
     * @param arrowSpacing 绘制距离
     * @param textureName  自定义图片名字
     * @param color        颜色
     * @return 箭头bitmap和长度
     */
    private static Pair<Bitmap, Float> createArrowTexture(int lineWidth, int arrowSpacing,
                                                          String textureName, int color) {
        // Loads the named asset bitmap; the asset must exist, since its width and height are read
        // directly.
        Bitmap arrowBitmap = BitmapDescriptorFactory.fromAsset(textureName).getBitmap();
        int arrowWidth = arrowBitmap.getWidth();
        int arrowHeight = arrowBitmap.getHeight();
        // The arrow is scaled to 60% of the line width and its height keeps the aspect ratio: a
        // 32x16 image on a 20 px line becomes 12x6 with ratio 0.375.
        int newWidth = (int) (lineWidth * 0.6);
        float ratio = newWidth / (float) arrowWidth;
        int newHeight = (int) (arrowHeight * ratio);
        // 位图以最大的绘制，不足2次幂补充2次幂
        int borderWidth = Math.max(newWidth, newHeight) + Math.max(arrowSpacing - Math.max(newWidth, newHeight), 0);
        // Rounds up to a power of two: 40 has log2 about 5.32, so 6 and a 64x64 bitmap.
        int borderCount = (int) (Math.ceil(Math.log(borderWidth) / Math.log(2)));
        int size = (int) Math.pow(2, borderCount);
        Bitmap textBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // 画一个竖着的横向充满位图的矩形
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        RectF rectF = new RectF();
        rectF.left = 0f;
        // A vertical stripe as wide as the line is centred horizontally: size 64 and width 20 give
        // left 22 and right 42. A line wider than the bitmap starts at 0.
        rectF.left = Math.max((size - lineWidth) / 2.0f, rectF.left);
        rectF.top = 0f;
        rectF.right = rectF.left + lineWidth;
        // The stripe spans the full bitmap height in the line color.
        rectF.bottom = size;
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(rectF, paint);
        // Resetting the paint draws the arrow with a default paint instead of the stripe color.
        paint.reset();
        // 绘制箭头
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // The scaled arrow is centred in both directions: (64 - 12) / 2 = 26 and (64 - 6) / 2 =
        // 29.
        float translateX = (size - newWidth) / 2.0f;
        float translateY = (size - newHeight) / 2.0f;
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(arrowBitmap, matrix, paint);

        // Returns the tile and the larger of its side and the line width, used by callers as the
        // minimum line width.
        return new Pair<>(textBitmap, (float) Math.max(size, lineWidth));
    }

    /**
     * 设为纯色或者渐变色带文理
     *
     * @param polyline mApiPolyline.
     * @param options  polylineOptions.
     */
    private static void applyColorTexture(PolylineOptions2 polyline, PolylineOptions options) {
        // Null inputs leave the options untouched.
        if (polyline == null || options == null) {
            return;
        }

        int[] PointColor = polyline.getColors();
        int[] PointIndex = polyline.getIndexes();
        int[] borderColor = polyline.getBorderColors();
        float borderWidth = polyline.getBorderWidth();
        Bitmap arrowTexture = polyline.getArrowTexture();
        int arrowSpacing = polyline.getArrowSpacing();
        int singleColor = polyline.getColor();
        Bitmap colorTexture = polyline.getTexture();
        // innerType 1 is colors with optional border and arrow, 2 is a dotted line, 3 is a
        // textured line; other values set nothing.
        switch (polyline.getInnerType()) {
            case 1:
                // Without a color array, the single color is used with ARGB type and line type 0.
                if (PointColor == null) {
                    options.colorType(ColorType.LINE_COLOR_ARGB);
                    options.setLineType(0);
                    options.color(singleColor);
                } else {
                    options.colorType(ColorType.LINE_COLOR_ARGB);
                    options.setLineType(0);
                    // Per-point colors come from expandColorValues, which sorts the polyline's
                    // index and color arrays in place.
                    options.colorValues(expandColorValues(polyline));
                    // with border
                    if (borderWidth > 0 && borderColor != null && borderColor.length > 0) {
                        List<Integer> borderColors = new ArrayList<>();
                        for (int aBorderColor : borderColor) {
                            borderColors.add(aBorderColor);
                        }
                        options.borderColors(borderColors);
                        options.borderWidth(borderWidth);
                    }
                    // with arrow
                    if (arrowTexture != null) {
                        options.setUseTexture(true);
                        options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(arrowTexture));
                        // The arrow spacing is used as given, with no offset added.
                        options.arrowSpacing(arrowSpacing);
                    }
                }
                break;
            case 2:
                // A dotted line (line type 2) uses the single color when there is no texture,
                // otherwise the texture bitmap.
                if (colorTexture == null) {
                    options.colorType(ColorType.LINE_COLOR_ARGB);
                    options.setLineType(2);
                    options.color(singleColor);
                } else {
                    options.colorType(ColorType.LINE_COLOR_TEXTURE);
                    options.setLineType(2);
                    options.colorTexture(BitmapDescriptorFactory.fromBitmap(colorTexture));
                }
                break;
            case 3:
                // Line type 1 with the texture bitmap as the color texture.
                options.colorType(ColorType.LINE_COLOR_TEXTURE);
                options.setLineType(1);
                options.colorTexture(BitmapDescriptorFactory.fromBitmap(colorTexture));
                break;
            default:
                break;
        }
    }

    /**
     * Set style and get the width of texture.
     *
     * @param polyline polyline.
     * @param options  polylineOptions
     * @return maxRect width.
     */
    private static float applyStyleAndGetWidth(@NonNull PolylineOptions2 polyline,
                                               PolylineOptions options) {
        // Returns the tile width for the caller's line width; 0 means no tiles were built.
        if (polyline == null || options == null) {
            return 0f;
        }
        List<LatLng> arrPoint = polyline.getPoints();
        int[] PointColor = polyline.getColors();
        int[] PointIndex = polyline.getIndexes();
        int[] borderColor = polyline.getBorderColors();
        float borderWidth = polyline.getBorderWidth();
        Bitmap arrowTexture = polyline.getArrowTexture();
        int arrowSpacing = polyline.getArrowSpacing();
        int singleColor = polyline.getColor();
        Bitmap colorTexture = polyline.getTexture();
        // Fewer than two points has no segments to style, so nothing is set and 0 is returned.
        if (arrPoint == null || arrPoint.size() <= 1) {
            MapLog.logDebug(TAG + " map2amapPolylineOptions --> arrPoint is null or size is 1");
            return 0f;
        }
        // Same innerType values as applyColorTexture, but producing the dotted-line and
        // texture-list form of the options.
        switch (polyline.getInnerType()) {
            case 1:    // 包含带箭头带边框
                if (PointColor == null) { //single color
                    options.color(singleColor);
                } else {
                    boolean tIsNeedBorder =
                            borderWidth > 0 && borderColor != null && borderColor.length > 0;
                    boolean tIsNeedArrow = arrowTexture != null;
                    MapLog.logDebug(TAG + " map2amapPolylineOptions --> tIsNeedBorder: "
                            + tIsNeedBorder + ", tIsNeedArrow: " + tIsNeedArrow);

                    // One color with no border and no arrow becomes a plain single color, ignoring
                    // any indexes.
                    if (PointColor.length == 1 && !tIsNeedBorder && !tIsNeedArrow) { // 单色
                        MapLog.logDebug(TAG + " map2amapPolylineOptions --> single color");
                        options.color(PointColor[0]);
                    } else if (PointColor.length > 0 && PointIndex != null
                            && PointColor.length >= PointIndex.length
                            && !tIsNeedBorder && !tIsNeedArrow) { // 多色
                        // Needing at least as many colors as breakpoints keeps findSegmentIndex at
                        // or below the last color, so only the -1 case needs clamping. Alpha is
                        // merged into each segment color.
                        MapLog.logDebug(TAG + " map2amapPolylineOptions --> multi color");
                        List<Integer> tPointColor = new ArrayList<>();
                        for (int i = 0; i < arrPoint.size() - 1; i++) {
                            int tPos = findSegmentIndex(PointIndex, i);
                            if (tPos < 0) {
                                tPos = 0;
                            }
                            tPointColor.add(
                                    i, Integer.valueOf(GeoUtils.applyAlpha(polyline.getAlpha(),
                                            PointColor[tPos])));
                        }
                        options.colorValues(tPointColor);
                    } else if (PointIndex != null && PointColor.length > 0
                            && PointColor.length >= PointIndex.length) {
                        // Border or arrow present: one tile per distinct fill color, as in the
                        // styled builder. With no indexes, or fewer colors than indexes, none of
                        // the branches applies and nothing is set.
                        Map<Integer, Integer> tBorderColorMap = new HashMap<>();
                        // arrowTexMap,索引以及 arrowTex 集合
                        Map<Integer, Integer> arrowTexIndexMap = new HashMap<>();
                        List<BitmapDescriptor> arrowTexList = new ArrayList<>();
                        List<Integer> segmentRectIndexList = new ArrayList<>();
                        float maxRectWidth = 0;
                        int tBorderColor = 0;
                        //param tBorderColorMap border color map
                        for (int i = 0; i < PointColor.length; i++) {
                            // Without a border every color maps to border 0; a short border array
                            // reuses its last entry.
                            if (tIsNeedBorder) {
                                tBorderColor =
                                        i > borderColor.length - 1 ? // get border color
                                                borderColor[borderColor.length - 1]
                                                : borderColor[i];
                            }
                            tBorderColorMap.put(Integer.valueOf(PointColor[i]), tBorderColor);
                        }

                        // Tiles are numbered in map iteration order and reached per segment
                        // through arrowTexIndexMap.
                        int j = 0;
                        for (Map.Entry<Integer, Integer> entry : tBorderColorMap.entrySet()) {
                            Pair<Bitmap, Float> pair = LineTextureFactory.createLineTexture((int)
                                            polyline.getWidth(), // icon + border each rect.
                                    arrowSpacing, // rect.
                                    arrowTexture, // arrow texture icon.
                                    entry.getKey(), // each rect color.
                                    borderWidth, // one rect border width.
                                    entry.getValue(), // Border Color
                                    polyline.getAlpha());
                            if (pair != null) {
                                maxRectWidth = pair.second;
                                arrowTexList.add(j, BitmapDescriptorFactory.fromBitmap(pair.first));
                                arrowTexIndexMap.put(entry.getKey(), j);
                                j++;
                            }
                        }
                        // One tile index per segment from the breakpoint lookup; the length check
                        // above keeps tPos inside PointColor.
                        for (int i = 0; i < arrPoint.size() - 1; i++) {
                            int tPos = findSegmentIndex(PointIndex, i);
                            if (tPos < 0) {
                                tPos = 0;
                            }
                            segmentRectIndexList.add(arrowTexIndexMap.get(PointColor[tPos]));
                        }
                        options.setCustomTextureList(arrowTexList);
                        options.setCustomTextureIndex(segmentRectIndexList);
                        // This is the only path that returns a non-zero width.
                        return maxRectWidth;
                    }
                }
                break;
            case 2:    // with out border
                if (colorTexture == null) {
                    // A dotted line gets either the single color or the texture bitmap.
                    options.setDottedLine(true);
                    options.color(singleColor);
                } else {
                    options.setDottedLine(true);
                    options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(colorTexture));
                }
                break;
            case 3:
                // Textured line without the dotted flag.
                options.setCustomTexture(BitmapDescriptorFactory.fromBitmap(colorTexture));
                break;
            default:
                break;
        }
        return 0f;
    }
    /**
     * find segment index.
     *
     * @param indices indices array.
     * @param value   value.
     * @return target index.
     */
    static int findSegmentIndex(int[] indices, int value) {
        // Linear scan over ascending breakpoints, returning the last position whose value is not
        // above value. With {0,3,5}: 4 gives 1, 7 gives 2, -1 gives -1, and an empty array gives
        // -1.
        int size = indices.length;
        for (int i = 0; i < size; ++i) {
            if (value < indices[i]) {
                return i - 1;
            }
        }
        return size - 1;
    }

    // inserts the element at the "end" position into its
    // "begin" position. Elements in between are shifted.
    private static void shiftElement(int[] array, int begin, int end) {
        // Rotates array[begin..end] right by one: {0,5,3} with begin 1 and end 2 becomes {0,3,5}.
        int tmp = array[end];
        for (int i = end; i > begin; i--) {
            array[i] = array[i - 1];
        }
        array[begin] = tmp;
    }

    // 箭头的处理，采用纹理
    private static void applyArrowTexture(PolylineOptions options, PolylineOptions2 polyline) {
        // SDK arrow flags are only set when the default arrow is on or a texture name is given;
        // the spacing is used as given.
        if (polyline.isDefaultArrow() || !TextUtils.isEmpty(polyline.getTextureName())) {
            options.setUseTexture(true);
            options.arrowSpacing(polyline.getTextureSpacing());
            if (!TextUtils.isEmpty(polyline.getTextureName())) {
                // A custom asset texture is set only when a name is given; otherwise just the
                // texture flag and spacing are set.
                options.setCustomTexture(BitmapDescriptorFactory.fromAsset(polyline.getTextureName()));
            }
        }
    }

    /**
     * mCamerapositon convertor
     */
    static CameraPosition toCameraPosition(CameraPosition2 camera) {
        // The target is converted, zoom and tilt are copied as they are, and the bearing passes
        // through GeoUtils.invertAngle; toCameraInfo applies the same function in the other
        // direction.
        if (camera == null) {
            return null;
        }
        return new CameraPosition(toLatLng(camera.target), camera.zoom, camera.tilt,
                GeoUtils.invertAngle(camera.bearing));
    }

    /**
     * mCamerapositon convertor
     */
    static CameraPosition2 toCameraInfo(CameraPosition camera) {
        if (camera == null) {
            return null;
        }

        return new CameraPosition2(toLatLng(camera.target), camera.zoom, camera.tilt,
                GeoUtils.invertAngle(camera.bearing));
    }

    /**
     * mCameraPosition convertor
     */
    public static CameraUpdate toCameraUpdate(BaseBitmapDescriptor cameraoption) {
        // Null or invalid descriptors give no update.
        if (cameraoption == null) {
            return null;
        }
        if (!cameraoption.isValid()) {
            return null;
        }
        // The type code picks the factory call; -1 and any code outside 0 to 11 give null.
        switch (cameraoption.type) {
            case -1:
                return null;
            case 0: //放大
                return CameraUpdateFactory.zoomIn();
            case 1: //缩小
                return CameraUpdateFactory.zoomOut();
            case 2: //缩放到固定等级
                return CameraUpdateFactory.zoomTo(cameraoption.zoom);
            case 3: //缩放
                return CameraUpdateFactory.zoomBy(cameraoption.zoomAmount);
            case 4: //缩放(带焦点)
                return CameraUpdateFactory.zoomBy(cameraoption.zoomAmount, cameraoption.focus);
            case 5: //偏移
                // Scrolls by the descriptor's x and y pixel offsets.
                return CameraUpdateFactory.scrollBy2(cameraoption.scrollX, cameraoption.scrollY);
            case 6: //新的相机位置
                return CameraUpdateFactory.newCameraPosition(toCameraPosition(
                        cameraoption.cameraPosition));
            case 7:              //新的经纬度
                return CameraUpdateFactory.newLatLng(toLatLng(cameraoption.latLng));
            case 8: // zoomTo(zoom) + newLatLng(latLng)
                // Moves to a point and sets a zoom level in a single update.
                return CameraUpdateFactory.newLatLngZoom(toLatLng(cameraoption.latLngForZoom),
                        cameraoption.zoomLevel);
            case 9:  //NEW BOUNDS
                // Fits the bounds with one padding value; null or incomplete bounds convert to
                // null before the call.
                return CameraUpdateFactory.newLatLngBounds(toLatLngBounds(cameraoption.bounds),
                        cameraoption.padding);
            case 10:  //AND_NEW_BOUNDS_RECT
                return CameraUpdateFactory.newLatLngBoundsRect(
                        toLatLngBounds(cameraoption.boundsRect),
                        cameraoption.paddingLeft,
                        cameraoption.paddingTop,
                        cameraoption.paddingRight,
                        cameraoption.paddingBottom);
            case 11:  //AND_NEW_BOUNDS_RECT
                // Rectangle padding is given as left, top, right, bottom (as in case 10), so
                // paddingX fills left and top and paddingY fills right and bottom.
                return CameraUpdateFactory.newLatLngBoundsRect(
                        toLatLngBounds(cameraoption.boundsSquare),
                        cameraoption.paddingX,
                        cameraoption.paddingX,
                        cameraoption.paddingY,
                        cameraoption.paddingY);
            default:
                return null;

        }
    }

    /**
     * mBounds convertor
     */
    static LatLngBounds toLatLngBounds(LatLngBounds2 bounds) {
        // Both corners must be present; otherwise null is returned instead of partial bounds.
        if (bounds == null
                || bounds.southwest == null
                || bounds.northeast == null) {
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.LatLng southwestmapsdk = toLatLng(bounds.southwest);
        com.sankuai.meituan.mapsdk.maps.model.LatLng northeastmapsdk = toLatLng(bounds.northeast);
        return new LatLngBounds(southwestmapsdk, northeastmapsdk);
    }

    /**
     * mBounds convertor,mapsdk to meituan
     */
    static LatLngBounds2 toBoundsInfo(LatLngBounds bounds) {
        // Reverse of toLatLngBounds, with the same null rule.
        if (bounds == null
                || bounds.southwest == null
                || bounds.northeast == null) {
            return null;
        }
        LatLng southwestmapsdk = toLatLng(bounds.southwest);
        LatLng northeastmapsdk = toLatLng(bounds.northeast);
        return new LatLngBounds2(southwestmapsdk, northeastmapsdk);
    }

    /**
     * GradientLineOptions to HeatOverlayOptions
     */
    static HeatOverlayOptions toHeatOverlayOptions(GradientLineOptions gradientOptions) {
        // The line width becomes the heat radius and the gradient fractions become the color start
        // points.
        if (gradientOptions == null) {
            return null;
        }
        try {
            HeatOverlayOptions heatOverlayOptions = new HeatOverlayOptions();
            heatOverlayOptions.setRadius(gradientOptions.getWidth());
            heatOverlayOptions.setColors(gradientOptions.getColors());
            heatOverlayOptions.setStartPoints(gradientOptions.getGradientFractions());
            List<WeightedLatLng> weightedLatLngList = new ArrayList<>();
            if (gradientOptions.getSegments() != null) {
                // Each segment circle adds its center as a heat point, with its radius used as the
                // weight.
                for (CircleData tCircleData : gradientOptions.getSegments()) {
                    // 半径作为强度值传入
                    weightedLatLngList.add(new WeightedLatLng(toLatLng(tCircleData.center),
                            tCircleData.radius));
                }
            }
            if (gradientOptions.getLatLngs() != null) {
                for (LatLng tLatLng : gradientOptions.getLatLngs()) {
                    // Plain points all get the fixed weight 100.0.
                    weightedLatLngList.add(new WeightedLatLng(toLatLng(tLatLng),
                            100.0));
                }
            }
            heatOverlayOptions.setWeightedData(weightedLatLngList);
            return heatOverlayOptions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * mPolygon convertor
     *
     * @param polygonOptions mApiPolygon.
     */
    static PolygonOptions toPolygonOptions(@NonNull PolygonOptions2 polygonOptions) {
        // A null input gives null; stroke, fill, z-index and visibility are copied unchanged.
        if (polygonOptions == null) {
            return null;
        }
        PolygonOptions newPolygonOptions = new PolygonOptions();
        List<LatLng> latLngs = polygonOptions.getPoints();
        // Points are added only when the list is non-empty, so an empty polygon gets no vertices.
        if (latLngs != null && latLngs.size() > 0) {
            newPolygonOptions.addAll(toSdkLatLngList(latLngs));
        }
        newPolygonOptions.strokeWidth(polygonOptions.getStrokeWidth());
        newPolygonOptions.strokeColor(polygonOptions.getStrokeColor());
        newPolygonOptions.fillColor(polygonOptions.getFillColor());
        newPolygonOptions.zIndex(polygonOptions.getZIndex());
        newPolygonOptions.visible(polygonOptions.isVisible());
        return newPolygonOptions;
    }

    /**
     * mCircle convertor
     *
     * @param apiCircleOptions circleOptions of the map api.
     * @return circleOptions of the mapsdk.
     */
    static CircleOptions toCircleOptions(@NonNull CircleOptions2 apiCircleOptions) {
        if (apiCircleOptions == null) {
            return null;
        }
        CircleOptions newCircleOptions = new CircleOptions();
        LatLng latLng = apiCircleOptions.getCenter();
        // A null center leaves the SDK default; radius, stroke, fill, z-index and visibility are
        // always copied.
        if (latLng != null) {
            newCircleOptions.center(toLatLng(latLng));
        }
        newCircleOptions.radius(apiCircleOptions.getRadius());
        newCircleOptions.strokeWidth(apiCircleOptions.getStrokeWidth());
        newCircleOptions.strokeColor(apiCircleOptions.getStrokeColor());
        newCircleOptions.fillColor(apiCircleOptions.getFillColor());
        newCircleOptions.zIndex(apiCircleOptions.getZIndex());
        newCircleOptions.visible(apiCircleOptions.isVisible());
        return newCircleOptions;
    }

    /**
     * mPoiInfo convertor
     */
    static Poi2 toPoiInfo(MapPoi poi) {
        if (poi == null) {
            return null;
        }
        // The SDK POI object itself is passed along with the converted name and position.
        return new Poi2(poi.getName(), toLatLng(poi.getPosition()), poi);
    }

    /**
     * 定位模式转换：2、3、4 保持不变，其余转为 1
     *
     * @param mode mapSDK的模式
     * @return 转换后的模式
     */
    static int normalizeMode(int mode) {
        // Modes 2, 3 and 4 pass through; every other value becomes 1, so 0, 5 and -1 all map to 1.
        switch (mode) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 1;
        }
    }

}
