package com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes;

import android.graphics.PathMeasure;

/**
 * A point on a path and the path's direction there (degrees from the x axis), at a distance
 * along it.
 */
public class PosTan {
    public final float x;
    public final float y;
    public final float angle;

    public PosTan(PathMeasure measure, float distance) {
        float[] pos = new float[2];
        float[] tan = new float[2];
        measure.getPosTan(distance, pos, tan);
        x = pos[0];
        y = pos[1];
        angle = (float) Math.toDegrees(Math.atan2(tan[1], tan[0]));
    }
}
