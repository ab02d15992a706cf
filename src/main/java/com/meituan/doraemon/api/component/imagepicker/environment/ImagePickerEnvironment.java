/*
 * Holds the context, default image parameters and theme the picker works with. Either constructor
 * replaces null params with built-in defaults; the two-argument one also supplies a
 * Builder-default theme and flags it as default. All three values can be swapped later through
 * setters.
 */
package com.meituan.doraemon.api.component.imagepicker.environment;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.config.ThemeConfig;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParamsBuilder;

public class ImagePickerEnvironment {

    static {
        b.a("b9cc05988f0f0d179dc273006aacc70d");
    }

    private Context mContext;
    private ImageParams mDefaultParams;
    private ThemeConfig mThemeConfig;

    public ImagePickerEnvironment(Context context, ImageParams params) {
        this(context, params, new ThemeConfig.Builder().build());
        // Runs after the delegated constructor has stored the theme, so the flag lands on that
        // default instance.
        this.mThemeConfig.setDefault(true);
    }

    public ImagePickerEnvironment(Context context, ImageParams params, ThemeConfig themeConfig) {
        // Only params are defaulted here; a null context or theme is stored as given.
        this.mDefaultParams = params == null ? initDefaultParams() : params;
        this.mContext = context;
        this.mThemeConfig = themeConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private ImageParams initDefaultParams() {
        // Defaults: up to 9 images, compression 85, and a 1024 by 1024 maximum size.
        return ImageParamsBuilder.build()
                .setMaxNum(9)
                .setCompression(85)
                .setMaxWidth(1024)
                .setMaxHeight(1024)
                .create();
    }

    public ImageParams getDefaultParams() {
        return mDefaultParams;
    }

    public void setDefaultParams(ImageParams mDefaultParams) {
        this.mDefaultParams = mDefaultParams;
    }

    public ThemeConfig getThemeConfig() {
        return mThemeConfig;
    }

    public void setThemeConfig(ThemeConfig themeConfig) {
        this.mThemeConfig = themeConfig;
    }

}
