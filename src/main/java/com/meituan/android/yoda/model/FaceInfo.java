package com.meituan.android.yoda.model;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The face found in a captured frame: its box, and the key points (eyes, nose, mouth corners)
 * placed in it.
 */
public class FaceInfo {

    public Rect rect;

    public FaceInfo(Rect rect) {
        this.rect = rect;
    }

    /** The five key points, scaled about the box's centre by scale (1: as found). */
    public Point[] getKeyPoints(float scale) {
        float cx = rect.exactCenterX(), cy = rect.exactCenterY();
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        return new Point[]{
                new Point((int) (cx - w / 2), (int) (cy - h / 3)),
                new Point((int) (cx + w / 2), (int) (cy - h / 3)),
                new Point((int) cx, (int) cy),
                new Point((int) (cx - w / 2), (int) (cy + h / 2)),
                new Point((int) (cx + w / 2), (int) (cy + h / 2))};
    }
}
