/*
 * Builds an ImageParams by recording which numeric options the caller set explicitly. At create
 * time it fills every unset option from the global default in the picker environment. Each setter
 * writes the value and also raises its flag, so an explicitly set value wins even when it is zero.
 * The builder has no setter for imgSavePath, so it stays null on the built object.
 */
package com.meituan.doraemon.component.imagepicker.model;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;

public class ImageParamsBuilder {

    private ImageParams selectImageParams;
    private boolean setCompression;
    private boolean setMaxWidth;
    private boolean setMaxHeight;
    private boolean setMaxNum;
    private boolean setLimitSize;

    static {
        b.a("82e3b34a000d89d2995b763b719e6ce2");
    }

    public ImageParamsBuilder() {
        selectImageParams = new ImageParams();
    }

    public static ImageParamsBuilder build() {

        return new ImageParamsBuilder();
    }

    public ImageParamsBuilder setCompression(int compression) {

        selectImageParams.setCompression(compression);
        setCompression = true;
        return this;
    }

    public ImageParamsBuilder setMaxWidth(int maxWidth) {

        selectImageParams.setMaxWidth(maxWidth);
        setMaxWidth = true;
        return this;
    }

    public ImageParamsBuilder setMaxHeight(int maxHeight) {

        selectImageParams.setMaxHeight(maxHeight);
        setMaxHeight = true;
        return this;
    }

    public ImageParamsBuilder setMaxNum(int maxNum) {

        selectImageParams.setMaxNum(maxNum);
        setMaxNum = true;
        return this;
    }

    public ImageParamsBuilder setLimitSize(long limitSize) {

        selectImageParams.setLimitSize(limitSize);
        setLimitSize = true;
        return this;
    }

    /**
     * Returns the builder's own instance, not a copy, so setting values after create, or calling
     * create again, changes the object already returned.
     */
    public ImageParams create() {

        filterDefaultItem();
        return selectImageParams;
    }

    /**
     * 获取使用者设置的默认全局配置
     */
    private ImageParams getDefaultSelectImageParams() {

        // Needs ImagePickerImpl's singleton to be reachable; when no default params are
        // configured, a fresh ImageParams is used instead (maxNum 9, limitSize Integer.MAX_VALUE,
        // other numbers zero).
        ImageParams defaultParams = ImagePickerImpl.getInstance().getImagePickerEnvironment().getDefaultParams();
        if (defaultParams == null) {

            return new ImageParams();
        }

        return defaultParams;
    }

    /**
     * 未设置的项使用默认配置
     */
    private void filterDefaultItem() {

        // Fills through the public setters, which also raise the flags. For example, if only
        // setMaxNum(3) was called and the default maxNum is 9, maxNum stays 3 and the other four
        // options come from the defaults.
        ImageParams defaultImageParams = getDefaultSelectImageParams();
        if (!setCompression) {

            setCompression(defaultImageParams.getCompression());
        }
        if (!setMaxWidth) {

            setMaxWidth(defaultImageParams.getMaxWidth());
        }

        if (!setMaxHeight) {

            setMaxHeight(defaultImageParams.getMaxHeight());
        }

        if (!setMaxNum) {

            setMaxNum(defaultImageParams.getMaxNum());
        }

        if (!setLimitSize) {

            setLimitSize(defaultImageParams.getLimitSize());
        }
    }
}
