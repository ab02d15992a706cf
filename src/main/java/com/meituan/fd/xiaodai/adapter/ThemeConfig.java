/*
 * Holds title-bar styling values: colour ints, drawable and dimension resource ids, and a gravity.
 * They are filled only through ThemeConfigBuilder, whose build copies each builder field into a
 * new instance. There are no setters, so an instance never changes after build. Any value the
 * builder was never given stays 0, as does every value when BasicAdapter substitutes a plain new
 * ThemeConfig for a null one.
 */
package com.meituan.fd.xiaodai.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;

import com.meituan.android.paladin.b;

public class ThemeConfig {
    static {
        b.a("e9998860e2b57e7ff5334a39d15ae9dd");
    }

    //标题背景颜色
    @ColorInt
    private int titleBackgroundColor;
    //返回图片
    @DrawableRes
    private int imgBack;
    //标题字体颜色
    @ColorInt
    private int titleTextColor;
    //向上的图片
    @DrawableRes
    private int arrowUpDrawable;
    //向下的图片
    @DrawableRes
    private int arrowDownDrawable;
    //标题字体大小
    @DimenRes
    private int titleTextSize;
    //标题位置
    private int titleGravity;


    /**
     * Returns a packed ARGB colour value rather than a resource id, unlike the drawable and
     * dimension getters below.
     */
    @ColorInt
    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    @DrawableRes
    public int getImgBack() {
        return imgBack;
    }

    @ColorInt
    public int getTitleTextColor() {
        return titleTextColor;
    }

    @DrawableRes
    public int getArrowUpDrawable() {
        return arrowUpDrawable;
    }

    @DrawableRes
    public int getArrowDownDrawable() {
        return arrowDownDrawable;
    }

    /**
     * Returns a dimension resource id, not a pixel size, so it has to be resolved through
     * Resources before use.
     */
    @DimenRes
    public int getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * Has no annotation, so any int is accepted; it is 0 when the builder never set it.
     */
    public int getTitleGravity() {
        return titleGravity;
    }

    /**
     * Each setter stores one value and returns this, so calls chain, e.g. new
     * ThemeConfigBuilder().titleTextColor(0xFF333333).titleGravity(Gravity.CENTER).build(); fields
     * left unset stay 0.
     */
    public static class ThemeConfigBuilder {


        private int titleBackgroundColor;
        private int imgBack;
        private int arrowUpDrawable;
        private int arrowDownDrawable;
        private int titleTextColor;
        private int titleTextSize;
        private int titleGravity;

        public ThemeConfigBuilder() {

        }


        public ThemeConfigBuilder titleBackgroundColor(@ColorInt int titleBackgroundColor) {
            this.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public ThemeConfigBuilder imgBack(@DrawableRes int imgBack) {
            this.imgBack = imgBack;
            return this;
        }

        public ThemeConfigBuilder arrowUpDrawable(@DrawableRes int arrowUpDrawable) {
            this.arrowUpDrawable = arrowUpDrawable;
            return this;
        }

        public ThemeConfigBuilder arrowDownDrawable(@DrawableRes int arrowDownDrawable) {
            this.arrowDownDrawable = arrowDownDrawable;
            return this;
        }

        public ThemeConfigBuilder titleTextColor(@ColorInt int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public ThemeConfigBuilder titleTextSize(@DimenRes int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public ThemeConfigBuilder titleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        /**
         * Creates a fresh ThemeConfig on each call and copies all seven fields, so one builder can
         * produce several independent configs and later setter calls do not change configs already
         * built.
         */
        public ThemeConfig build() {
            ThemeConfig data = new ThemeConfig();
            data.titleBackgroundColor = this.titleBackgroundColor;
            data.imgBack = this.imgBack;
            data.arrowUpDrawable = this.arrowUpDrawable;
            data.arrowDownDrawable = this.arrowDownDrawable;
            data.titleTextColor = this.titleTextColor;
            data.titleTextSize = this.titleTextSize;
            data.titleGravity = this.titleGravity;
            return data;
        }
    }
}
