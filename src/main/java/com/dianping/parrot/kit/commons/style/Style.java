/*
 * Base class for view style holders. A subclass passes in a Context and the AttributeSet read from
 * layout XML. The protected helpers then turn dimension, color and drawable resource ids into
 * pixel sizes, color ints and Drawable objects.
 */
package com.dianping.parrot.kit.commons.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

public abstract class Style {

    protected AttributeSet attributeSet;
    protected Context context;
    protected Resources resources;

    /**
     * constructor
     */
    protected Style(final Context context, final AttributeSet attributeSet) {
        this.context = context;
        // Resources is fetched once here and reused by getDimension and getVectorDrawable; a null
        // context throws NullPointerException on this line.
        this.resources = context.getResources();
        this.attributeSet = attributeSet;
    }

    protected final int getDimension(@DimenRes final int rid) {
        // getDimensionPixelSize rounds to whole pixels, and a nonzero dimension never comes back
        // as 0 pixels.
        return resources.getDimensionPixelSize(rid);
    }

    protected final int getColor(@ColorRes final int rid) {
        return ContextCompat.getColor(context, rid);
    }

    protected final Drawable getDrawable(@DrawableRes final int rid) {
        return ContextCompat.getDrawable(context, rid);
    }

    protected final Drawable getVectorDrawable(final @DrawableRes int rid) {
        // This goes through Resources directly rather than ContextCompat, so no theme is involved.
        return resources.getDrawable(rid);
    }
}
