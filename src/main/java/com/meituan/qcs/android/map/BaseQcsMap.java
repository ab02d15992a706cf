/*
 * Fits the map view to a set of overlays so that each one shows with its on-screen size taken into
 * account. drawOverlays and drawOverlayList both pass a collection to drawCollection.
 * drawCollection asks buildShapes to grow a LatLngBounds2 around every marker, circle, polygon,
 * polyline and route, padding each point by a pixel size converted to degrees. The bounds and four
 * edge values then go through MapObjectFactory.createInBounds, to updateOverlays when animated or
 * to applyOptions otherwise. ViewportHelper gives the view size in pixels, and mapView and
 * lastSelection change how markers and circles are counted.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.meituan.qcs.android.map.business.GeoUtils;
import com.meituan.qcs.android.map.business.MapListenerSet;
import com.meituan.qcs.android.map.business.ViewportHelper;
import com.meituan.qcs.android.map.factory.MapObjectFactory;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.IconProvider;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.MapObject;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Route;
import com.meituan.qcs.android.map.model.CompassTracker;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds2;

import java.util.Collection;
import java.util.List;

public abstract class BaseQcsMap implements QcsMap {


    /**
     * mapView普通状态
     */
    protected static final int UNKNOWN = 0;

    /**
     * mapView通过zoomin和zoomout落向当前点
     */
    protected static final int FALL_TO_CENTER = 2;

    /**
     * Volatile, so a write from one thread is visible to reads on other threads.
     */
    protected volatile int mapState = UNKNOWN;

    /**
     * Created fresh in the constructor. Its listener list is what drawOverlays fits, and
     * drawCollection returns early when that list is empty, whichever collection is being drawn.
     */
    protected MapListenerSet overlayManager;

    /**
     * Source of the view width and height in pixels. When it is null, or either size is 0 or less,
     * drawing does nothing.
     */
    protected ViewportHelper mapConfig;

    /**
     * Read only by appendMarker. When it is non-null, avoidCtrlKeys is set and the marker's info
     * window is shown, its full width and height become extra padding around that marker.
     */
    protected View mapView;

    protected Context context;

    /**
     * When it holds the same circle or marker (by equals) as one being fitted and centerUser is
     * false, that overlay is left out of the bounds.
     */
    protected CompassTracker lastSelection;

    public BaseQcsMap(ViewportHelper mapConfig, Context context) {
        this.context = context;
        this.overlayManager = new MapListenerSet();
        this.mapConfig = mapConfig;
    }

    @Override
    public void clearOverlays() {
        overlayManager.clearAll();
    }


    @Override
    public void drawOverlays(boolean centerUser,
                             boolean animated,
                             boolean avoidCtrlKeys,
                             final int topLocation,
                             final int rightLocation,
                             final int bottomLocation,
                             final int leftLocation) {
        if (null == overlayManager) {
            return;
        }

        drawCollection(overlayManager.getListeners(),
                centerUser,
                animated,
                avoidCtrlKeys,
                topLocation,
                rightLocation,
                bottomLocation,
                leftLocation);
    }

    @Override
    public void drawOverlayList(List<MapObject> overlayList,
                                boolean centerUser,
                                boolean animated,
                                boolean avoidCtrlKeys,
                                final int topLocation,
                                final int rightLocation,
                                final int bottomLocation,
                                final int leftLocation) {
        // Fits the caller's list, but drawCollection still returns early unless the manager holds
        // at least one overlay.
        drawCollection(overlayList,
                centerUser,
                animated,
                avoidCtrlKeys,
                topLocation,
                rightLocation,
                bottomLocation,
                leftLocation);
    }

    /**
     * @return 获取该地图使用的OVERLAY管理实例
     */
    public MapListenerSet getOverlayManager() {
        return overlayManager;
    }

    /**
     * 更新mapView的状态
     *
     * @param newState 新的mapView状态
     *                 逻辑说明：
     *                 当前地图如果是FALL_TO_CENTER状态，只有新状态为UNKNOWN时才更新mapState
     */
    protected void setMapState(int newState) {
        // FALL_TO_CENTER is sticky: from that state only UNKNOWN is accepted, and any other value
        // leaves it unchanged. From any other state the new value is taken as is.
        switch (mapState) {
            case FALL_TO_CENTER:
                if (newState == UNKNOWN) {
                    mapState = newState;
                }
                break;

            default:
                mapState = newState;
                break;
        }
    }

    /**
     * 将圆形描边宽度转为直径算
     * @param overlay 在地图上创建的拟合视野的资源
     * @return 圆形直径
     */
    protected float getCircleDiameter(final Circle2 overlay) {
        if (null == overlay) {
            return 0;
        }

        // The stroke width is returned unchanged and used as the pixel padding around each circle
        // sample point; a stroke of 6 pads each point by 6 pixels per side.
        final float radius = overlay.getStrokeWidth();
        return radius;
    }

    /**
     * 将路线宽度转为半径算
     * @param overlay 在地图上创建的拟合视野的资源
     * @return 路宽半径
     */
    protected float getPolygonHalfWidth(final Polyline2 overlay) {
        if (null == overlay) {
            return 0;
        }

        // Half the line width in pixels: a width of 10 gives 5.
        final float halfRadius = overlay.getWidth() / 2f;
        return halfRadius;
    }

    /**
     * 绘制各类型的地图资源（点/线/圆等）
     *
     * @param overlayList    待绘制的地图资源
     * @param centerUser     是否以自身位置为中心点
     * @param animated       是否为绘制后飞至给定视野区域
     * @param avoidCtrlKeys  是否计算需要划去地图控制键区域
     * @param topLocation    地图资源上边的系数
     * @param rightLocation  地图资源右边的系数
     * @param bottomLocation 地图资源下边的系数
     * @param leftLocation   地图资源左边的系数
     */
    private void drawCollection(final Collection<MapObject> overlayList,
                                final boolean centerUser,
                                final boolean animated,
                                final boolean avoidCtrlKeys,
                                final int topLocation,
                                final int rightLocation,
                                final int bottomLocation,
                                final int leftLocation) {
        // Without a positive view size there is no pixel-to-degree scale, so nothing is drawn.
        if (null == mapConfig ||
                0 >= mapConfig.getViewHeight() ||
                0 >= mapConfig.getViewWidth()) {
            return;
        }

        if (null == overlayManager) {
            return;
        }

        // Checks the manager's list, not overlayList. A null or empty manager list stops the fit
        // even for drawOverlayList.
        final List<MapObject> overlays = overlayManager.getListeners();
        if (null == overlays) {
            return;
        }

        if (1 > overlays.size()) {
            return;
        }

        final int mapWidth = mapConfig.getViewWidth();
        final int mapHeight = mapConfig.getViewHeight();
        final LatLngBounds2.Builder builder = buildShapes(overlayList,
                mapWidth,
                mapHeight,
                centerUser,
                avoidCtrlKeys);
        final LatLngBounds2 bounds = builder.build();
        // If the builder produced invalid bounds, the view is left unchanged.
        if (!bounds.isValid()) {
            return;
        }

        // The edge values go to createInBounds in top, bottom, right, left order, unlike this
        // method's top, right, bottom, left parameters.
        if (animated) {
            updateOverlays(MapObjectFactory.createInBounds(bounds,
                    topLocation,
                    bottomLocation,
                    rightLocation,
                    leftLocation));
        } else {
            applyOptions(MapObjectFactory.createInBounds(bounds,
                    topLocation,
                    bottomLocation,
                    rightLocation,
                    leftLocation));
        }
    }

    /**
     * 将待绘制的地图资源笼络上去成为一个大矩形，以便确定视野的地理范围
     *
     * @param overlays    待绘制的地图资源
     * @param mapWidth    地图的像素宽
     * @param mapHeight   地图的像素高
     * @param centerUser  是否以自身位置为中心点
     * @param avoidCtrlKeys 是否计算需要划去地图控制键区域
     * @return 满足待绘制的地图资源的矩形区域
     */
    private LatLngBounds2.Builder buildShapes(final Collection<MapObject> overlays,
                                              int mapWidth,
                                              int mapHeight,
                                              final boolean centerUser,
                                              final boolean avoidCtrlKeys) {
        // The builder is never reset, so each round adds to the bounds from earlier rounds and
        // they can only grow.
        final LatLngBounds2.Builder builder = new LatLngBounds2.Builder();
        /**
         * 这里使用精度不高的小框来模拟各种地图资源的占用面积，
         * 每轮按当前范围重新计算每像素对应的经纬度，共迭代八次
         */
        for(int round = 0; round < 8; ++round) {
            // Index 0 turns pixel sizes into latitude offsets and index 1 into longitude offsets.
            // Because the scale is built from the bounds so far, padding added in one round
            // changes the scale used in the next.
            final double[] differValues = GeoUtils.computeDegreesPerPixel(mapWidth, mapHeight, builder.build());
            // An overlay is handled by the first type it matches, in the order Marker2, Polygon2,
            // Circle2, Polyline2, Route. Any other MapObject adds nothing.
            for(final MapObject overlay : overlays) {
                if (overlay instanceof  Marker2) {
                    appendMarker((Marker2) overlay, builder, differValues, centerUser, avoidCtrlKeys);
                } else if (overlay instanceof Polygon2) {
                    appendPolyline((Polygon2) overlay, builder, differValues);
                } else if (overlay instanceof  Circle2) {
                    appendCircle((Circle2) overlay, builder, differValues, centerUser);
                } else if (overlay instanceof Polyline2) {
                    appendPolygon((Polyline2) overlay, builder, differValues);
                } else if (overlay instanceof Route) {
                    appendRoute((Route) overlay, builder, differValues);
                }
            }
        }

        return builder;
    }

    @SuppressWarnings("Duplicates")
    private void appendCircle(final Circle2 overlay,
                              final LatLngBounds2.Builder builder,
                              final double[] differValues,
                              final boolean centerUser) {
        if (null == overlay) {
            return;
        }

        // With centerUser false, the circle held by lastSelection is left out of the fit, as
        // appendMarker does for markers.
        if (!centerUser &&
                null != lastSelection &&
                null != lastSelection.getCircle() &&
                lastSelection.getCircle().equals(overlay)) {
            return;
        }

        final LatLng mainPoint = overlay.getCenter();
        builder.include(mainPoint);
        final double radius = overlay.getRadius();
        final float diameter = getCircleDiameter(overlay);
        // Gives points around the center at the given radius. Each point is then padded by the
        // stroke width in pixels in all four directions.
        final List<LatLng> samplePoints = GeoUtils.circlePoints(mainPoint, radius);
        if (null == samplePoints ||
                samplePoints.isEmpty()) {
            return;
        }

        for(final LatLng samplePoint : samplePoints) {
            builder.include(samplePoint);
            // Example: with differValues {0.0001, 0.0002} and a stroke of 5, a sample at (30, 120)
            // adds (30.0005, 119.999) and (29.9995, 120.001).
            final LatLng sampleLT = new LatLng(
                    samplePoint.latitude + differValues[0] * diameter,
                    samplePoint.longitude - differValues[1] * diameter);
            final LatLng sampleRB = new LatLng(
                    samplePoint.latitude - differValues[0] * diameter,
                    samplePoint.longitude + differValues[1] * diameter);
            builder.include(sampleLT);
            builder.include(sampleRB);
        }
    }

    @SuppressWarnings("Duplicates")
    private void appendMarker(final Marker2 overlay,
                              final LatLngBounds2.Builder builder,
                              final double[] differValues,
                              final boolean centerUser,
                              final boolean avoidCtrlKeys) {
        if (null == overlay) {
            return;
        }

        if (!centerUser &&
                null != lastSelection &&
                null != lastSelection.getMarker() &&
                lastSelection.getMarker().equals(overlay)) {
            return;
        }

        final LatLng mainPoint = overlay.getPosition();
        builder.include(mainPoint);
        // Anchors are fractions of the icon size. The icon spans anchorU×width left of the
        // position and (1−anchorU)×width right of it, and anchorV×height above and
        // (1−anchorV)×height below.
        final float centerXR = overlay.getAnchorU();
        final float centerYR = overlay.getAnchorV();
        final IconProvider provider = overlay.getIcon();
        // The icon is requested for every marker in each of the eight rounds. A missing provider
        // or bitmap gives a size of 0, leaving only the position and any avoid padding.
        final Bitmap bitmap = null != provider ?
                provider.provideIcon(context) :
                null;
        final int bitmapWidth = null != bitmap ?
                bitmap.getWidth() :
                0;
        final int bitmapHeight = null != bitmap ?
                bitmap.getHeight() :
                0;
        // The full mapView size is used as padding only for markers whose info window is shown,
        // and only when avoidCtrlKeys is set.
        final int avoidWidth = avoidCtrlKeys && null != mapView && overlay.isInfoWindowShown() ?
                mapView.getWidth() :
                0;
        final int avoidHeight = avoidCtrlKeys && null != mapView && overlay.isInfoWindowShown() ?
                mapView.getHeight() :
                0;
        // This is the width beyond the icon, split between both sides with integer division.
        // avoidWidth 1080 and icon width 40 give 1040, so 520 pixels are added on each side.
        final int leftAdjust = bitmapWidth > avoidWidth ?
                0 :
                avoidWidth - bitmapWidth;
        // Example: a 40×60 icon anchored at (0.5, 1.0) with no avoid padding puts the top-left
        // corner 60 pixels above and 20 pixels left of the position.
        final LatLng sampleLT = new LatLng(
                mainPoint.latitude +
                        (centerYR * (double) bitmapHeight * differValues[0] +
                                avoidHeight * differValues[0]),
                mainPoint.longitude -
                        (centerXR * (double) bitmapWidth * differValues[1] +
                                differValues[1] * (leftAdjust / 2)));
        // avoidHeight is added only above the marker; this corner uses the icon alone. The example
        // above gives 0 pixels below and 20 to the right.
        final LatLng sampleRB = new LatLng(
                mainPoint.latitude - (double) bitmapHeight * (1f - centerYR) * differValues[0],
                mainPoint.longitude +
                        ((double) bitmapWidth * (1f - centerXR) * differValues[1] +
                                (leftAdjust / 2) * differValues[1]));

        builder.include(sampleLT);
        builder.include(sampleRB);
    }

    @SuppressWarnings("Duplicates")
    private void appendPolyline(final Polygon2 overlay,
                                final LatLngBounds2.Builder builder,
                                final double[] differValues) {
        if (null == overlay) {
            return;
        }

        // The stroke width is halved here, so each vertex is padded by width/2 pixels in each
        // direction. An empty point list adds nothing.
        final List<LatLng> sampleGroups = overlay.getPoints();
        final float width = overlay.getStrokeWidth();
        if (null == sampleGroups ||
                sampleGroups.isEmpty()) {
            return;
        }

        for(final LatLng samplePoint : sampleGroups) {
            builder.include(samplePoint);
            final LatLng sampleLT = new LatLng(
                    samplePoint.latitude + differValues[0] * width / 2f,
                    samplePoint.longitude - differValues[1] * width / 2f);
            final LatLng sampleRB = new LatLng(
                    samplePoint.latitude - differValues[0] * width / 2f,
                    samplePoint.longitude + differValues[1] * width / 2f);
            builder.include(sampleLT);
            builder.include(sampleRB);
        }
    }

    @SuppressWarnings("Duplicates")
    private void appendPolygon(final Polyline2 overlay,
                               final LatLngBounds2.Builder builder,
                               final double[] differValues) {
        if (null == overlay) {
            return;
        }

        final List<LatLng> sampleGroups = overlay.getPoints();
        final float halfRadius = getPolygonHalfWidth(overlay);
        if (null == sampleGroups ||
                sampleGroups.isEmpty()) {
            return;
        }

        for(final LatLng samplePoint : sampleGroups) {
            builder.include(samplePoint);
            final LatLng sampleLT = new LatLng(
                    samplePoint.latitude + differValues[0] * halfRadius,
                    samplePoint.longitude - differValues[1] * halfRadius);
            final LatLng sampleRB = new LatLng(
                    samplePoint.latitude - differValues[0] * halfRadius,
                    samplePoint.longitude + differValues[1] * halfRadius);
            builder.include(sampleLT);
            builder.include(sampleRB);
        }
    }

    @SuppressWarnings("Duplicates")
    private void appendRoute(final Route overlay,
                             final LatLngBounds2.Builder builder,
                             final double[] differValues) {
        if (null == overlay) {
            return;
        }

        final List<LatLng> sampleGroups = overlay.getPoints();
        // The route width is used whole, not halved: a width of 12 pads each point by 12 pixels on
        // each side.
        final int width = overlay.getWidth();
        if (null == sampleGroups ||
                sampleGroups.isEmpty()) {
            return;
        }

        for(final LatLng samplePoint : sampleGroups) {
            builder.include(samplePoint);
            final LatLng sampleLT = new LatLng(
                    samplePoint.latitude + differValues[0] * width,
                    samplePoint.longitude - differValues[1] * width);
            final LatLng sampleRB = new LatLng(
                    samplePoint.latitude - differValues[0] * width,
                    samplePoint.longitude + differValues[1] * width);
            builder.include(sampleLT);
            builder.include(sampleRB);
        }
    }
}
