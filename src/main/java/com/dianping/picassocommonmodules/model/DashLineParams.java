/*
 * Converts a DashLineModel into drawing values: an ARGB color int and dash lengths as floats.
 */
package com.dianping.picassocommonmodules.model;

import android.graphics.Color;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.meituan.android.paladin.b;

public class DashLineParams extends PicassoModelParams<DashLineModel> {

    static {
        b.a("350b0ea0fceb0bbcdc9cb9c9375dcee5");
    }

    public int lineColor;

    public float[] effectParams;

    @Override
    public void switchModel(DashLineModel dpModel) {
        super.switchModel(dpModel);
        
        // Falls back to black when the string fails the color check, so Color.parseColor is only
        // called with a value that passed it.
        lineColor = PicassoUtils.isValidColor(dpModel.lineColor) ? Color.parseColor(dpModel.lineColor) : Color.BLACK;
        // With no array in the model, effectParams is left as it was (null on a new object);
        // otherwise each length goes through dip2px and is stored as a float.
        if (dpModel.effectParams != null) {
            effectParams = new float[dpModel.effectParams.length];
            for (int i = 0; i < dpModel.effectParams.length; i++) {
                effectParams[i] = (float) (dip2px((float) dpModel.effectParams[i]));
            }
        }

    }
}
