/*
 * Describes a request for a local image, given by a URI, and derives its cache and request keys
 * from the URL, the image processor and the width. The Builder creates one request in its
 * constructor, applies a default request option, lets each setter change that same object and
 * hands it back from build.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.meituan.android.paladin.b;

/**
 * 本地图片 抽取出来的参数
 */
public class LocalImageRequest extends BaseImageRequest {
    private int imageId = 0;

    static {
        b.a("d1249514ac16c675c07a222a70120a2a");
    }

    private LocalImageRequest(ImageUri imageUri) {
        super(imageUri);
    }

    @Override
    protected void initMemCacheKey() {
        // With url "a" and a processor tagged "t" the key is "a_t"; without a processor it is just
        // "a", so each processor gets its own memory entry.
        memCacheKey = imageProcessor == null ? url() : url() + "_" + imageProcessor.tag();
    }

    @Override
    protected void initDiskCacheKey() {
        diskCacheKey = null;
    }

    @Override
    protected void initRequestKey() {
        // Height is left out of the key, so url "a", width 100 and short-edge true give
        // "a_100_true" whatever the height.
        requestKey = url() + "_" + width + "_" + isScaleByShortEdge();
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public static class Builder {

        /**
         * build returns this same object on every call, so setters called after build still change
         * the request.
         */
        private final LocalImageRequest instance;

        public Builder(String url) {
            this(new ImageUri(url));
        }

        public Builder(ImageUri imageUri) {
            instance = new LocalImageRequest(imageUri);
            // 默认请求选项
            instance.setRequestOption(-433);
        }

        public LocalImageRequest.Builder setImageId(int imageId) {
            instance.setImageId(imageId);
            return this;
        }

        public LocalImageRequest.Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        public LocalImageRequest.Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        public LocalImageRequest.Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        public LocalImageRequest.Builder setImageProcessor(ImageProcessor imageProcessor) {
            instance.setImageProcessor(imageProcessor);
            return this;
        }

        public LocalImageRequest.Builder setRequestOption(int requestOption) {
            instance.setRequestOption(requestOption);
            return this;
        }

        public LocalImageRequest build() {
            return instance;
        }

    }
}
