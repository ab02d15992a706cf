package com.dianping.picasso.model.params;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

/**
 * Stand-in for the Picasso renderer's view params (the maker's renderer, not in the tree): a
 * view model's frame in pixels, worked out from its dp values, and its border, corner and shadow
 * (none unless a view kind sets them); a view kind adds its own.
 */
public class PicassoModelParams<T extends PicassoModel> {

    public int x;
    public int y;
    public int width;
    public int height;
    public float cornerRadius;
    public int borderColor;
    public float borderWidth;
    public float sdOpacity;
    public float sdRadius;
    public float sdOffsetX;
    public float sdOffsetY;
    public int sdColor;
    /** Whether a view kind's dp values are scaled to pixels (true) or taken as pixels. */
    public boolean scaleInput = true;

    public void switchModel(T model) {
        x = dip2px(model.x);
        y = dip2px(model.y);
        width = dip2px(model.width);
        height = dip2px(model.height);
    }

    /** dp to pixels when scale is true, else the value as pixels. */
    protected int dip2px(float dp, boolean scale) {
        return scale ? dip2px(dp) : (int) dp;
    }

    /** dp to pixels on this device (as given when there is no app context yet). */
    protected int dip2px(float dp) {
        return PicassoEnvironment.globalContext == null ? (int) dp : PicassoUtils.dip2px(PicassoEnvironment.globalContext, dp);
    }
}
