package com.meituan.doraemon.component.imagepicker.config;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 灵图UI配置
 */
public class ThemeConfig {

    private int themeColor;
    private int toolbarTxtColor;
    private int toolBarBackgroundColor;
    private int takePhotoBtnDrawable;
    private int textColor;
    private int textDisableColor;
    private int backIcon;
    private int selectIcon;

    /**
     * A config made through the Builder starts out false. ImagePickerEnvironment's two-argument
     * constructor sets it to true on the config it supplies.
     */
    private boolean isDefault = false;

    static {
        b.a("6704b35d82ae5e9ad7b98fcc70061184");
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Copies each int once, so changing the Builder afterwards does not affect this config.
     */
    public ThemeConfig(Builder builder) {
        this.themeColor = builder.themeColor;
        this.toolbarTxtColor = builder.toolbarTxtColor;
        // The builder's statusBarColor is stored here as the toolbar background color.
        this.toolBarBackgroundColor = builder.statusBarColor;
        this.takePhotoBtnDrawable = builder.takePhotoBtnDrawable;
        this.textColor = builder.textColor;
        this.textDisableColor = builder.textDisableColor;
        this.backIcon = builder.backIcon;
        this.selectIcon = builder.selectIcon;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getToolbarTxtColor() {
        return toolbarTxtColor;
    }

    public int getToolBarBackgroundColor() {
        return toolBarBackgroundColor;
    }

    public int getTakePhotoBtnDrawable() {
        return takePhotoBtnDrawable;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextDisableColor() {
        return textDisableColor;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getSelectIcon() {
        return selectIcon;
    }

    public static class Builder {
        /**
         * These defaults apply to any setter the caller does not call.
         */
        private int themeColor = R.color.np_black1;
        private int toolbarTxtColor = R.color.np_black1;
        private int statusBarColor = android.R.color.white;
        /**
         * The drawable defaults are stored as b.a returns them, whereas the color defaults are
         * plain R IDs.
         */
        private int takePhotoBtnDrawable = b.a(R.drawable.mc_nativephoto_bg_green_camera);
        private int textColor = R.color.np_black3;
        private int textDisableColor = R.color.np_black2;
        private int backIcon = b.a(R.drawable.mc_image_back_icon_selector);
        private int selectIcon = b.a(R.drawable.mc_nativephoto_review_ic_image_select);

        public Builder() {
        }

        /**
         * Setters return the builder so calls can be chained. The resource annotations are lint
         * checks only, so any int is stored as given.
         */
        public Builder themeColor(@ColorRes int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder textColor(@ColorRes int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder textDisableColor(@ColorRes int textDisableColor) {
            this.textDisableColor = textDisableColor;
            return this;
        }

        public Builder takePhotoBtnDrawable(@DrawableRes int takePhotoBtnDrawable) {
            this.takePhotoBtnDrawable = takePhotoBtnDrawable;
            return this;
        }

        public Builder toolbarTxtColor(@ColorRes int toolbarTxtColor) {
            this.toolbarTxtColor = toolbarTxtColor;
            return this;
        }

        /**
         * Despite its name, this value is read back through getToolBarBackgroundColor.
         */
        public Builder statusBarColor(@ColorRes int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder backIcon(@DrawableRes int backIcon) {
            this.backIcon = backIcon;
            return this;
        }

        public Builder selectIcon(@DrawableRes int selectIcon) {
            this.selectIcon = selectIcon;
            return this;
        }

        /**
         * Each call makes a new config from the current values, so one builder can produce several
         * configs.
         */
        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
