/*
 * Settings for photo selection that outside code can only create through Builder, since the
 * constructor and setters are private. Builder takes the scheme up front and optionally an image
 * loader and a placeholder drawable. build copies them into a fresh SelectConfig, which
 * PhotoSelectFacade.init then reads. Fields not set on the builder stay null or 0.
 */
package com.dianping.bizcomponent.photoselect;

import android.support.annotation.DrawableRes;

import com.dianping.bizcomponent.photoselect.datasource.ImageLoader;
import com.meituan.android.paladin.b;

public final class SelectConfig {

    static {
        b.a("84fb3508ef56e17fe0c66e0f2b4e8486");
    }

    public static final String DEFAULT_SCHEME = "bizcomponent://selectphoto";
    public static final String DEFAULT_SELECT_COLOR = "#FF6633";

    private String scheme;
    private ImageLoader imageLoader;
    @DrawableRes
    private int emptyPlaceholder;

    private SelectConfig() {
    }

    public String getScheme() {
        return scheme;
    }

    private void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @DrawableRes
    public int getEmptyPlaceholder() {
        return emptyPlaceholder;
    }

    private void setEmptyPlaceholder(@DrawableRes int emptyPlaceholder) {
        this.emptyPlaceholder = emptyPlaceholder;
    }

    public static class Builder {
        private String scheme;
        private ImageLoader imageLoader;
        @DrawableRes
        private int emptyPlaceholder;

        /**
         * scheme may be null or empty; PhotoSelectFacade.getScheme then falls back to
         * DEFAULT_SCHEME.
         */
        public Builder(String scheme) {
            this.scheme = scheme;
        }

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder emptyPlaceholder(@DrawableRes int placeholder) {
            this.emptyPlaceholder = placeholder;
            return this;
        }

        /**
         * Each call returns a new object, so one builder can produce several configs, and later
         * builder changes do not alter configs already built.
         */
        public SelectConfig build() {
            SelectConfig config = new SelectConfig();
            config.setScheme(scheme);
            config.setImageLoader(imageLoader);
            config.setEmptyPlaceholder(emptyPlaceholder);
            return config;
        }
    }

}
