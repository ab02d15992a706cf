/*
 * Holds the colour and drawable resource ids that theme the picker screens, produced through the
 * nested Builder. The Builder starts with a default for every field, each setter overrides one
 * value and returns the builder for chaining, and build copies the values into a new ThemeConfig.
 * After construction only the isDefault flag can change; the environment sets it when it supplies
 * the default theme itself.
 */
package com.meituan.doraemon.api.component.imagepicker.config;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ThemeConfig {

    static {
        b.a("78a0f0ef6271cb24af88a608f2bafc6b");
    }

    /**
     * Stays false unless set; build never sets it, so a default theme must be flagged explicitly.
     */
    private boolean isDefault = false;
    private int themeColor;        //相册主题色
    private int textColor;            //文本颜色
    private int toolbarTxtColor;        //Toolbar 标题、菜单等颜色
    private int toolBarBackgroundColor; //Toolbar 背景颜色
    private int textDisableColor;   //文本禁用色
    private int backIcon;
    private int selectIcon;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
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

    private int takePhotoBtnDrawable;   //拍照按钮背景图片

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

    /**
     * Copies each builder value as a plain int, so later changes to the builder do not affect a
     * config already built.
     */
    public ThemeConfig(Builder builder) {
        this.themeColor = builder.themeColor;
        this.toolbarTxtColor = builder.toolbarTxtColor;
        this.toolBarBackgroundColor = builder.statusBarColor;
        // The toolbar background takes the builder's statusBarColor value; the builder has no
        // separate toolbar background setter, so statusBarColor is how it is changed.
        this.takePhotoBtnDrawable = builder.takePhotoBtnDrawable;
        this.textColor = builder.textColor;
        this.textDisableColor = builder.textDisableColor;
        this.backIcon = builder.backIcon;
        this.selectIcon = builder.selectIcon;
    }

    /**
     * Every field has a default, so build with no setters gives a complete theme; a setter called
     * twice keeps the last value.
     */
    public static class Builder {
        private int themeColor = R.color.np_black1;
        private int toolbarTxtColor = R.color.np_black1;
        private int statusBarColor = android.R.color.white;
        private int takePhotoBtnDrawable = b.a(R.drawable.mc_api_nativephoto_bg_green_camera);
        private int textColor = R.color.np_black3;
        private int textDisableColor = R.color.np_black2;
        private int backIcon = b.a(R.drawable.mc_api_image_back_icon_selector);
        private int selectIcon = b.a(R.drawable.mc_api_nativephoto_review_ic_image_select);

        public Builder() {

        }

        /**
         * Setters take resource ids, not resolved colour values, as the annotations mark; each
         * returns the same builder.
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

        public ThemeConfig build() {
            // Each call yields a new config, so one builder can produce several themes.
            return new ThemeConfig(this);
        }

    }

}
