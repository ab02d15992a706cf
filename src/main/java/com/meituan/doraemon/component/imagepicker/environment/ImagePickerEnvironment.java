package com.meituan.doraemon.component.imagepicker.environment;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.config.ThemeConfig;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.ImageParamsBuilder;

import java.lang.ref.WeakReference;

/**
 * 环境变量
 *
 */
public class ImagePickerEnvironment {

    /**
     * Held weakly so that the environment does not keep a Context such as an Activity alive;
     * getContext returns null once the Context has been collected.
     */
    private WeakReference<Context> mContext;
    private ImageParams mDefaultParams;
    private ThemeConfig mThemeConfig;

    static {
        b.a("b41a49eaca2f57d814513e1be0ff13b4");
    }

    public ImagePickerEnvironment(Context context, ImageParams params) {
        this(context, params, new ThemeConfig.Builder().build());
        // Runs after the delegated constructor has stored the new theme, so the flag is set on
        // that default config.
        mThemeConfig.setDefault(true);
    }

    public ImagePickerEnvironment(Context context, ImageParams params, ThemeConfig themeConfig) {
        mDefaultParams = params == null ? initDefaultParams() : params;
        mContext = new WeakReference<>(context);
        mThemeConfig = themeConfig;
    }

    /**
     * 提供上下文环境
     */
    public Context getContext() {
        return mContext != null ? mContext.get() : null;
    }

    public void setContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    private ImageParams initDefaultParams() {
        // Defaults: up to 9 images, compression 90, at most 1024 by 1024 pixels.
        return ImageParamsBuilder.build().setMaxNum(9).setCompression(90).setMaxWidth(1024).setMaxHeight(1024).create();
    }

    /**
     * 返回默认的参数
     */
    public ImageParams getDefaultParams() {
        return mDefaultParams;
    }

    /**
     * Unlike the constructor, this stores null as given, with no fallback to the defaults.
     */
    public void setDefaultParams(ImageParams mDefaultParams) {
        this.mDefaultParams = mDefaultParams;
    }

    /**
     * 返回UI配置
     */
    public ThemeConfig getThemeConfig() {
        return mThemeConfig;
    }

    /**
     * 设置UI配置
     */
    public void setThemeConfig(ThemeConfig mThemeConfig) {
        this.mThemeConfig = mThemeConfig;
    }
}
