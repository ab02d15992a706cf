/*
 * Bundles three flags for the preview loading view (background shown, outer area clickable, image
 * zoomable); all three start false and are set through chainable setters, and unlike the other
 * preview models it is a plain object, not Parcelable.
 */
package com.dianping.bizcomponent.preview.bean;

import com.meituan.android.paladin.b;

public class PreviewLoadingConfigModel {

    /**
     * 是否显示背景
     */
    private boolean isBackgruond;

    /**
     * 点击加载外层时是否有响应
     */
    private boolean isClickableBack;
    /**
     * 图片是否需要支持缩放
     */
    private boolean isZoomable;

    static {
        b.a("7cfb677add3ebeaf7038a8593d3c0f43");
    }

    public boolean isBackgruond() {
        return isBackgruond;
    }

    /**
     * Each setter returns this, so calls chain: new
     * PreviewLoadingConfigModel().setBackgruond(true).setZoomable(true) leaves isClickableBack
     * false.
     */
    public PreviewLoadingConfigModel setBackgruond(boolean backgruond) {
        isBackgruond = backgruond;
        return this;
    }

    public boolean isZoomable() {
        return isZoomable;
    }

    public PreviewLoadingConfigModel setZoomable(boolean zoomable) {
        isZoomable = zoomable;
        return this;
    }

    public boolean isClickableBack() {
        return isClickableBack;
    }

    public PreviewLoadingConfigModel setClickableBack(boolean clickableBack) {
        isClickableBack = clickableBack;
        return this;
    }
}
