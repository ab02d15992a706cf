/*
 * Keeps the map's center point at the middle of a view minus four margins, and widens
 * bounds-fitting overlays by the same margins. A layout listener on the view recenters the map
 * after each real bounds change, once setMap has supplied a map and the margins fit inside the
 * view. applyPaddingOffset rebuilds type 9, 10 and 11 overlays through
 * MapObjectFactory.createInBounds.
 */
package com.meituan.qcs.android.map.business;

import android.graphics.Point;
import android.view.View;

import com.meituan.qcs.android.map.factory.MapObjectFactory;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.BaseBitmapDescriptor;
import com.meituan.qcs.android.map.model.LatLngBounds2;

public class ViewportHelper {
    /**
     * Static, so setting it to false turns off padding offsets for every instance at once.
     */
    public static boolean enabled = true;
    private QcsMap map;
    private View view;
    /**
     * Margins in the same pixel units as the view's width and height.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    static {
        com.meituan.android.paladin.b.a("fc7ae77828c34f0e3d68b06d582ba3f6");
    }

    public void setMap(QcsMap map) {
        this.map = map;
    }

    /**
     * With a null view no listener is added and the size getters return 0, but getCenterPoint
     * needs a non-null view.
     */
    public ViewportHelper(View view) {
        this.view = view;
        if (this.view == null) return;
        this.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Unchanged bounds need no recentering, and all-zero bounds are skipped as well.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
                if (left == 0 && top == 0 && right == 0 && bottom == 0) return;
                if (isLayoutReady()) {
                    Point point = getCenterPoint();
                    map.setCenterPoint(point.x, point.y);
                }
            }
        });
    }

    /**
     * Returns overlay unchanged when disabled, before the layout is ready, for null, for an
     * overlay that is not a BaseBitmapDescriptor (the failed cast is caught), for any other type
     * value, or for null bounds. Otherwise it returns a new overlay whose margins are the
     * descriptor's own values plus the view margins, passed as left, right, top, bottom.
     */
    public Overlay applyPaddingOffset(Overlay overlay) {
        if (!enabled) {
            return overlay;
        }

        if (!isLayoutReady() || overlay == null) {
            return overlay;
        }
        try {
            BaseBitmapDescriptor baseBitmapDescriptor = (BaseBitmapDescriptor) overlay;
            LatLngBounds2 coords;
            switch (baseBitmapDescriptor.type) {
                case 9:
                    coords = ((BaseBitmapDescriptor) overlay).bounds;
                    if (coords != null) {
                        return MapObjectFactory.createInBounds(coords, baseBitmapDescriptor.padding + paddingLeft, baseBitmapDescriptor.padding + paddingRight, baseBitmapDescriptor.padding + paddingTop, baseBitmapDescriptor.padding + paddingBottom);
                    }
                    break;
                case 10:
                    coords = ((BaseBitmapDescriptor) overlay).bounds2;
                    if (coords != null) {
                        return MapObjectFactory.createInBounds(coords, baseBitmapDescriptor.left2 + paddingLeft, baseBitmapDescriptor.right2 + paddingRight, baseBitmapDescriptor.top2 + paddingTop, baseBitmapDescriptor.bottom2 + paddingBottom);
                    }
                    break;
                case 11:
                    coords = ((BaseBitmapDescriptor) overlay).bounds3;
                    if (coords != null) {
                        // Example: horizontal3 20, vertical3 40 and paddingLeft 10, with the other
                        // margins 0, give left 30, right 20, top 40, bottom 40.
                        return MapObjectFactory.createInBounds(coords, baseBitmapDescriptor.horizontal3 + paddingLeft, baseBitmapDescriptor.horizontal3 + paddingRight, baseBitmapDescriptor.vertical3 + paddingTop, baseBitmapDescriptor.vertical3 + paddingBottom);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return overlay;
    }


    /**
     * Integer halves of the size, shifted by the difference between opposite margins. Example:
     * 1080x1920 with paddingTop 200 and paddingBottom 400 gives (540, (1920 + 200 - 400) / 2) =
     * (540, 860).
     */
    public Point getCenterPoint() {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int x = (viewWidth + paddingLeft - paddingRight) / 2;
        int y = (viewHeight + paddingTop - paddingBottom) / 2;
        return new Point(x, y);
    }

    public int getViewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    public int getViewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    /**
     * Before layout the width and height are 0, so any positive margin on an axis keeps this
     * false. With all margins 0 it is true as soon as view and map are set.
     */
    private boolean isLayoutReady() {
        if (this.view == null || this.map == null) return false;
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        return paddingLeft + paddingRight <= viewWidth && paddingTop + paddingBottom <= viewHeight;
    }
}
