/*
 * Holds process-wide photo-selection settings in one lazily created instance: an image data source
 * and a scheme URL that falls back to a built-in default when unset.
 */
package com.dianping.bizcomponent.photoselect;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.dianping.bizcomponent.photoselect.datasource.ImageLoader2;
import com.meituan.android.paladin.b;

public final class PhotoSelectConfig {
    static {
        b.a("388fae8e300fded2c2920c61badc96dc");
    }

    private String schemeUrl;
    private ImageLoader2 dataSource;

    @DrawableRes
    private int placeholderRes = -1;

    private PhotoSelectConfig() {

    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final PhotoSelectConfig instance = new PhotoSelectConfig();
    }

    public static PhotoSelectConfig getInstance() {
        return PhotoSelectConfig.SingletonHolder.instance;
    }

    public ImageLoader2 getDataSource() {
        return dataSource;
    }

    public String getSchemeUrl() {
        // Both null and empty values fall back to the default scheme.
        if (TextUtils.isEmpty(schemeUrl)) {
            return "bizcomponent://selectphoto";
        }
        return schemeUrl;
    }
}
