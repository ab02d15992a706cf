/*
 * A mutable holder for one page's theme values: status bar colour, page, content-area and
 * title-bar backgrounds, title-bar text colour and sizes, and the back image. Every field is a
 * boxed value that starts as null, and null means "not set". ThemeManager.loadPageTheme fills only
 * the attributes a style defines, and ThemeManager's apply helpers skip any null value, so an
 * unset field leaves the view as it is.
 */
package com.sankuai.xm.imui.theme;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * 每个页面的主题，默认值从xm_sdk_theme_style_default_page获取
 *
 */

public class PageTheme implements Cloneable {
    /**
     * 状态栏颜色
     */
    private Integer statusBarColor;
    /**
     * 页面background
     */
    private Integer pageBackgroundRes;
    /**
     * Kept beside pageBackgroundRes because loadPageTheme fills both from the same attribute;
     * ThemeManager.applyBackground uses the resource when it is non-null and non-zero and only
     * otherwise falls back to this colour.
     */
    private Integer pageBackgroundColor;

    /**
     * 内容区域的背景
     */
    private Integer contentAreaBackgroundRes;
    /**
     * Paired with contentAreaBackgroundRes and resolved the same way as the page background: a
     * non-zero resource wins over this colour.
     */
    private Integer contentAreaBackgroundColor;

    /**
     * 标题栏的背景色
     */
    private Integer titleBarBackgroundRes;
    /**
     * Paired with titleBarBackgroundRes; the resource wins when it is non-zero, otherwise this
     * colour is applied.
     */
    private Integer titleBarBackgroundColor;
    /**
     * 标题栏字体颜色
     */
    private Integer titleBarTextColor;
    /**
     * 标题栏左字体尺寸
     */
    private Float titleBarLeftTextSize;
    /**
     * 标题栏中字体尺寸
     */
    private Float titleBarMiddleTextSize;
    /**
     * 标题栏右字体尺寸
     */
    private Float titleBarRightTextSize;
    /**
     * 标题栏左侧返回图片
     */
    private Integer titleBarLeftBackImage;

    static {
        com.meituan.android.paladin.b.a("f1fd69fd03f83753f26860bc8f076803");
    }

    /**
     * Leaves every field null, so a fresh theme applies nothing until setters or loadPageTheme
     * fill it.
     */
    public PageTheme() {
    }

    /**
     * Setters store the boxed value as given; passing null clears the field, so the apply helpers
     * skip it.
     */
    public void setStatusBarColor(@ColorInt Integer statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    /**
     * May return null when no status bar colour was set; applyStatusBarColor then does nothing.
     */
    @ColorInt
    public Integer getStatusBarColor() {
        return this.statusBarColor;
    }

    public void setPageBackgroundRes(@DrawableRes Integer pageBackgroundRes) {
        this.pageBackgroundRes = pageBackgroundRes;
    }

    public Integer getPageBackgroundRes() {
        return this.pageBackgroundRes;
    }

    public void setPageBackgroundColor(@ColorInt Integer pageBackgroundColor) {
        this.pageBackgroundColor = pageBackgroundColor;
    }

    public Integer getPageBackgroundColor() {
        return this.pageBackgroundColor;
    }

    public void setContentAreaBackgroundRes(@DrawableRes Integer contentAreaBackgroundRes) {
        this.contentAreaBackgroundRes = contentAreaBackgroundRes;
    }

    public Integer getContentAreaBackgroundRes() {
        return this.contentAreaBackgroundRes;
    }

    public void setContentAreaBackgroundColor(@ColorInt Integer contentAreaBackgroundColor) {
        this.contentAreaBackgroundColor = contentAreaBackgroundColor;
    }

    public Integer getContentAreaBackgroundColor() {
        return this.contentAreaBackgroundColor;
    }

    public void setTitleBarBackgroundRes(@DrawableRes Integer titleBarBackgroundRes) {
        this.titleBarBackgroundRes = titleBarBackgroundRes;
    }

    public Integer getTitleBarBackgroundRes() {
        return this.titleBarBackgroundRes;
    }

    public void setTitleBarBackgroundColor(@ColorInt Integer titleBarBackgroundColor) {
        this.titleBarBackgroundColor = titleBarBackgroundColor;
    }

    public Integer getTitleBarBackgroundColor() {
        return this.titleBarBackgroundColor;
    }

    public void setTitleBarTextColor(@ColorInt Integer titleBarTextColor) {
        this.titleBarTextColor = titleBarTextColor;
    }

    public Integer getTitleBarTextColor() {
        return this.titleBarTextColor;
    }

    /**
     * Title-bar text sizes are pixel values: loadPageTheme reads them with getDimension, and
     * applyTextSize applies them in COMPLEX_UNIT_PX.
     */
    public void setTitleBarLeftTextSize(Float titleBarLeftTextSize) {
        this.titleBarLeftTextSize = titleBarLeftTextSize;
    }

    public Float getTitleBarLeftTextSize() {
        return this.titleBarLeftTextSize;
    }

    public void setTitleBarMiddleTextSize(Float titleBarMiddleTextSize) {
        this.titleBarMiddleTextSize = titleBarMiddleTextSize;
    }

    public Float getTitleBarMiddleTextSize() {
        return this.titleBarMiddleTextSize;
    }

    public void setTitleBarRightTextSize(Float titleBarRightTextSize) {
        this.titleBarRightTextSize = titleBarRightTextSize;
    }

    public Float getTitleBarRightTextSize() {
        return this.titleBarRightTextSize;
    }

    /**
     * A drawable resource id; 0 counts as no image, and applyImageOrButtonRes only logs it.
     */
    public void setTitleBarLeftBackImage(@DrawableRes Integer titleBarLeftBackImage) {
        this.titleBarLeftBackImage = titleBarLeftBackImage;
    }

    public Integer getTitleBarLeftBackImage() {
        return this.titleBarLeftBackImage;
    }

}
