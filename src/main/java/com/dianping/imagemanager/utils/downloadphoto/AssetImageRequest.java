/*
 * Image request for an asset image, which can only be created through its nested Builder. It sets
 * its own keys: the memory key is the URL plus the processor's tag when one is set, there is no
 * disk key, and the request key is the bare URL. The Builder changes a single instance that build
 * returns.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.meituan.android.paladin.b;

/**
 * 图片加载请求
 */
public class AssetImageRequest extends BaseImageRequest {

    static {
        b.a("74ff388ccb5b38e828545344e9f3e097");
    }

    private AssetImageRequest(ImageUri uri) {
        super(uri);
    }

    @Override
    protected void initMemCacheKey() {
        // With a processor, its tag is appended so that differently processed copies of one asset
        // get separate memory entries.
        if (imageProcessor == null) {
            memCacheKey = url();
        } else {
            memCacheKey = url() + "_" + imageProcessor.tag();
        }
    }

    @Override
    protected void initDiskCacheKey() {
        diskCacheKey = null;
    }

    @Override
    protected void initRequestKey() {
        // Width and height are left out, so requests for one URL at different sizes share a
        // request key.
        requestKey = url();
    }

    public static class Builder {
        private final AssetImageRequest instance;

        public Builder(ImageUri imageUri) {
            instance = new AssetImageRequest(imageUri);
            // The default option is applied before any setter, so Builder.setRequestOption
            // replaces it.
            instance.setRequestOption(-433);
        }

        public Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        public Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        public Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        public Builder setImageProcessor(ImageProcessor imageProcessor) {
            instance.setImageProcessor(imageProcessor);
            return this;
        }

        public Builder setRequestOption(int requestOption) {
            instance.setRequestOption(requestOption);
            return this;
        }

        /**
         * Each call returns the same object, so setters used after build still change a request
         * already handed out.
         */
        public AssetImageRequest build() {
            return instance;
        }
    }

}
