/*
 * Image request for content URIs or local paths, created through its Builder, that also carries an
 * integer image id. The memory key is the URL plus the processor's tag when one is set, and there
 * is no disk key. The request key joins the URL, width and isScaleByShortEdge(), so the same
 * source at different widths gives separate requests.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.meituan.android.paladin.b;

public class ContentImageRequest extends BaseImageRequest {
    /**
     * Set through the Builder. It takes no part in any key.
     */
    private int imageId;

    static {
        b.a("ee3f84dabe7268d088b60a9c58d9040d");
    }

    private ContentImageRequest(ImageUri uri) {
        super(uri);
    }

    @Override
    protected void initMemCacheKey() {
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
        // Example: URL u, width 300 and short-edge scaling give "u_300_true". Height is not
        // included, so two requests differing only in height get the same key.
        requestKey = url() + "_" + width + "_" + isScaleByShortEdge();
    }


    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public static class Builder {
        private final ContentImageRequest instance;

        public Builder(String localPath) {
            // The path is wrapped in an ImageUri, so this constructor and the ImageUri one build
            // the same request.
            this(new ImageUri(localPath));
        }

        public Builder(ImageUri imageUri) {
            instance = new ContentImageRequest(imageUri);
            // The default option is applied before any setter, so Builder.setRequestOption
            // replaces it.
            instance.setRequestOption(-433);
        }

        public Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        public Builder setImageId(int imageId) {
            instance.setImageId(imageId);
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
        public ContentImageRequest build() {
            return instance;
        }
    }

}
