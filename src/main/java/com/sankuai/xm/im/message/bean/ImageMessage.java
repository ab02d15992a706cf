/*
 * Describes an image sent in chat: three URLs by size (thumbnail, normal, origin), two local
 * paths, width and height, the original's size, its format, and whether the original is uploaded.
 * Strings start empty and numbers at 0. Every field has a plain getter and setter with no checks.
 * copyTo extends the MediaMessage chain with these ten fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 图片消息
 */
public class ImageMessage extends MediaMessage {
    /**
     * Set with setUploadOrigin; in this class it is only stored and copied, and nothing here acts
     * on it.
     */
    private boolean uploadOrigin;
    private String thumbnailUrl = "";
    private String normalUrl = "";
    private String originUrl = "";
    private String thumbnailPath = "";
    private String originPath = "";
    private int width;
    private int height;
    /**
     * An int, so a size above Integer.MAX_VALUE (about 2 GB) cannot be held.
     */
    private int originSize;
    private String format = "";

    public ImageMessage() {
        setMsgType(4);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginSize() {
        return originSize;
    }

    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isUploadOrigin() {
        return uploadOrigin;
    }

    public void setUploadOrigin(boolean uploadOrigin) {
        this.uploadOrigin = uploadOrigin;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // Parent copying runs first. If the target is not an ImageMessage, for example a
        // FileMessage, copying stops there and none of the image fields are written.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof ImageMessage)) {
            return;
        }
        ImageMessage message = (ImageMessage) outputMessage;
        // Ten fields, matching the ten declared above; a new field needs a line here or copies
        // drop it.
        message.thumbnailUrl = this.thumbnailUrl;
        message.normalUrl = this.normalUrl;
        message.originUrl = this.originUrl;
        message.thumbnailPath = this.thumbnailPath;
        message.originPath = this.originPath;
        message.width = this.width;
        message.height = this.height;
        message.originSize = this.originSize;
        message.format = this.format;
        message.uploadOrigin = this.uploadOrigin;
    }
}
