/*
 * Builds an ImageParams through chained setters while recording, for each of five options, whether
 * the caller set it. On create, every option left unset is copied from the default params of the
 * environment held by the ImagePickerImpl singleton, or from a fresh ImageParams when that default
 * is null. An environment must therefore be set on that singleton before create is called.
 */
package com.meituan.doraemon.api.component.imagepicker.model;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;

public class ImageParamsBuilder {
    private ImageParams selectImageParams = new ImageParams();

    /**
     * Each flag turns true when its setter runs, so an explicit value such as 0 wins over the
     * default.
     */
    private boolean setCompression;
    private boolean setMaxWidth;
    private boolean setMaxHeight;
    private boolean setMaxNum;
    private boolean setLimitSize;

    static {
        b.a("ccfece34327da1161c59a27578229e90");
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
     * Returns the builder's own instance, so later setter calls on the builder still change it; a
     * second create copies nothing because filterDefaultItem has set every flag.
     */
    public ImageParams create() {
        filterDefaultItem();
        return selectImageParams;
    }

    private ImageParams getDefaultSelectImageParams() {
        ImageParams imageParams = ImagePickerImpl.getInstance().getImagePickerEnvironment().getDefaultParams();
        return imageParams == null ? new ImageParams() : imageParams;
    }

    private void filterDefaultItem() {
        // For example, build().setMaxNum(3).create() keeps 3 and takes the other four from the
        // defaults; with no default params that gives compression 0, width 0, height 0 and a limit
        // of Integer.MAX_VALUE.
        ImageParams defaultParams = getDefaultSelectImageParams();

        if (!setCompression) {
            // Goes through the public setter, which also flips the flag for this option.
            setCompression(defaultParams.getCompression());
        }
        if (!setMaxWidth) {
            setMaxWidth(defaultParams.getMaxWidth());
        }
        if (!setMaxHeight) {
            setMaxHeight(defaultParams.getMaxHeight());
        }
        if (!setMaxNum) {
            setMaxNum(defaultParams.getMaxNum());
        }
        if (!setLimitSize) {
            setLimitSize(defaultParams.getLimitSize());
        }
    }
}
