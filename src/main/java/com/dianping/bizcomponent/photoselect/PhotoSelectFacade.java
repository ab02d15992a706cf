/*
 * Process-wide singleton holding the photo select settings copied out of a SelectConfig. Until
 * init runs, getImageLoader returns null and getEmptyPlaceHolder returns -1. getScheme never
 * returns null or empty because it substitutes SelectConfig.DEFAULT_SCHEME.
 */
package com.dianping.bizcomponent.photoselect;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.dianping.bizcomponent.photoselect.datasource.ImageLoader;
import com.meituan.android.paladin.b;

public final class PhotoSelectFacade {

    static {
        b.a("388fae8e300fded2c2920c61badc96dc");
    }

    private String mScheme;
    private ImageLoader mImageLoader;
    @DrawableRes
    private int mEmptyPlaceHolder = -1;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final PhotoSelectFacade INSTANCE = new PhotoSelectFacade();
    }

    private PhotoSelectFacade() {
    }

    public static PhotoSelectFacade getInstance() {
        return PhotoSelectFacade.InstanceHolder.INSTANCE;
    }

    /**
     * Each call overwrites all three fields, and a null selectConfig throws NullPointerException.
     * A config built without emptyPlaceholder carries 0, which replaces the -1 default.
     */
    public void init(SelectConfig selectConfig) {
        this.mScheme = selectConfig.getScheme();
        this.mImageLoader = selectConfig.getImageLoader();
        this.mEmptyPlaceHolder = selectConfig.getEmptyPlaceholder();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @DrawableRes
    public int getEmptyPlaceHolder() {
        return mEmptyPlaceHolder;
    }

    public String getScheme() {
        return TextUtils.isEmpty(mScheme) ? SelectConfig.DEFAULT_SCHEME : mScheme;
    }

}
